/*
 * Starts the CircleBox activity under Robolectric with native graphics, optionally applying
 * resource qualifiers from a system property. It then lets the main looper run five seconds of
 * simulated time and draws the window's decor view into an ARGB bitmap saved as a PNG. Finally it
 * prints the level name, the GameData score, the board's cell count and the current figure's
 * volume.
 */
package com.obbevel.circle.box;

import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.time.Duration;

/**
 * Starts Circle Box in Robolectric, its host here, and writes its first screen to
 * target/circlebox.png. Run with: mvn -q test -Dtest=CircleBoxLauncher [-Dqualifiers=de-rDE]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CircleBoxLauncher {

    @Test
    public void start() throws Exception {
        // Qualifiers must be set before the activity is built so its resources resolve under them;
        // without the property the default configuration is used.
        if (System.getProperty("qualifiers") != null) RuntimeEnvironment.setQualifiers(System.getProperty("qualifiers"));
        CircleBox game = Robolectric.buildActivity(CircleBox.class).setup().get();
        // Advancing the paused main looper's clock runs tasks posted with delays of up to five
        // seconds before the screen is drawn.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
        View screen = game.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a width or height of zero makes
        // createBitmap throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/circlebox.png")) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Circle Box started: level " + game.level.getUIName() + ", score " + com.obbevel.circle.box.util.GameData.getInstance().getGameScore()
                + ", " + game.board.getCells().size() + " cells, figure of " + game.figure.getVolume()
                + " cells to place; screen written to target/circlebox.png");
    }
}
