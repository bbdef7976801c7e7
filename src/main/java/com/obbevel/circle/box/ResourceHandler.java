/*
 * Resolves game element types and sound types to Android resources and caches what it loads.
 * getResource fills one Drawable field per type on first use and returns it afterwards; the two
 * loadResource overloads keep decoded bitmaps in maps keyed by resource id. After an
 * OutOfMemoryError the bitmap loaders request garbage collection and retry, and the scaled path
 * ends with a half-size attempt.
 */
package com.obbevel.circle.box;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

import com.obbevel.common.sound.SoundType;
import com.obbevel.common.ui.Type;

import java.util.HashMap;
import java.util.Map;

public class ResourceHandler {
	Context context;
	
	Drawable shadow = null;
	Drawable lock = null;
	
	Drawable bonus_0 = null;
	Drawable bonus_1 = null;
	Drawable bonus_2 = null;
	Drawable bonus_3 = null;
	Drawable bonus_4 = null;
	
	Drawable trans = null;
	Drawable selection = null;
	
	Drawable ball_0 = null;
	Drawable ball_1 = null;
	Drawable ball_2 = null;
	Drawable ball_3 = null;
	Drawable ball_4 = null;
	Drawable ball_5 = null;
	Drawable ball_6 = null;
	Drawable ball_7 = null;
	Drawable ball_8 = null;
	Drawable ball_9 = null;
	Drawable ball_10 = null;
	
	Drawable ball_11 = null;

	Drawable rock = null;
	Drawable bomb = null;
	
	Drawable level_0 = null;
	Drawable level_1 = null;
	Drawable level_2 = null;
	Drawable level_3 = null;
	Drawable level_4 = null;
	
	Drawable gravity_0 = null;
	Drawable gravity_1 = null;
	Drawable gravity_2 = null;
	Drawable gravity_3 = null;
	Drawable gravity_4 = null;
	
	Drawable question = null;
	
	
	/**
	 * Cache for loadResource(int), keyed by resource id; entries are never removed.
	 */
	Map<Integer, BitmapDrawable> map = new HashMap<Integer, BitmapDrawable>();
	/**
	 * Cache for the scaled overload, keyed only by id, so the size of the first request for an id
	 * decides the bitmap returned for it afterwards.
	 */
	Map<Integer, Bitmap> mapBitmap = new HashMap<Integer, Bitmap>();
	
	public ResourceHandler(Context context){
		this.context = context;
	}
	
	/**
	 * Each supported type maps to a field that is filled on first request and reused; a type
	 * without a case, such as BALL_6 to BALL_8 or the _ALTER variants, throws
	 * IllegalArgumentException.
	 */
	public Drawable getResource(Type type){
		if (type.equals(Type.BALL_6) || type.equals(Type.BALL_7) || type.equals(Type.BALL_8) || type.equals(Type.BALL_9) || type.equals(Type.BALL_10) || type.equals(Type.BALL_6_ALTER) || type.equals(Type.BALL_7_ALTER) || type.equals(Type.BALL_8_ALTER) || type.equals(Type.BALL_9_ALTER) || type.equals(Type.BALL_10_ALTER)){
			
		}
		switch (type){
			// BLOCK_COLLAPSE_0 loads the shadow image but keeps it in its own field, apart from
			// the SHADOW one.
			case BLOCK_COLLAPSE_0:
				if (this.trans == null)
					this.trans = context.getResources().getDrawable(R.drawable.shadow);
				return this.trans;			
			case SHADOW:
				if (this.shadow == null)
					this.shadow = context.getResources().getDrawable(R.drawable.shadow);
				return this.shadow;			
			case BALL_1:
				if (this.ball_1 == null)
					this.ball_1 = context.getResources().getDrawable(R.drawable.marker_1);
				return this.ball_1;		
			case BALL_2:
				if (this.ball_2 == null)
					this.ball_2 = context.getResources().getDrawable(R.drawable.marker_2);
				return this.ball_2;				
			case BALL_3:
				if (this.ball_3 == null)
					this.ball_3 = context.getResources().getDrawable(R.drawable.marker_3);
				return this.ball_3;			
			case BALL_4:
				if (this.ball_4 == null)
					this.ball_4 = context.getResources().getDrawable(R.drawable.marker_4);
				return this.ball_4;				
			case BALL_5:
				if (this.ball_5 == null)
					this.ball_5 = context.getResources().getDrawable(R.drawable.marker_5);
				return this.ball_5;
			// BALL_9, BALL_10 and BALL_11 are served by marker_6, marker_7 and marker_8, cached in
			// the ball_6, ball_7 and ball_8 fields.
			case BALL_9:
				if (this.ball_6 == null)
					this.ball_6 = context.getResources().getDrawable(R.drawable.marker_6);
				return this.ball_6;			
			case BALL_10:
				if (this.ball_7 == null)
					this.ball_7 = context.getResources().getDrawable(R.drawable.marker_7);
				return this.ball_7;				
			case BALL_11:
				if (this.ball_8 == null)
					this.ball_8 = context.getResources().getDrawable(R.drawable.marker_8);
				return this.ball_8;
			case BONUS_1:
				if (this.bonus_1 == null)
					this.bonus_1 = context.getResources().getDrawable(R.drawable.bonus_1);
				return this.bonus_1;
			case BONUS_2:
				if (this.bonus_2 == null)
					this.bonus_2 = context.getResources().getDrawable(R.drawable.bonus_2);
				return this.bonus_2;
			// LEVEL_0, POPUP_BACK and BLOCK_COLLAPSE_1 share the level_0 field, so whichever is
			// requested first loads level1 and the others get that same object.
			case LEVEL_0:
			case POPUP_BACK:
				if (this.level_0 == null)
					this.level_0 = context.getResources().getDrawable(R.drawable.level1);
				return this.level_0;
			case BLOCK_COLLAPSE_1:
				if (this.level_0 == null)
					this.level_0 = context.getResources().getDrawable(R.drawable.level1);
				return this.level_0;
				
			default:
				throw new IllegalArgumentException();
		}
	}
	
	/**
	 * Returns the raw sound resource for a type, or 0 for any other type, so callers must treat 0
	 * as no sound.
	 */
	public int getSoundResource(SoundType type){
		switch (type){
			case SOUND_STARTUP:
				return R.raw.music;
			case SOUND_BLOW_ELEM:
				return R.raw.blow;
			case SOUND_APPEAR_NEW:
				return R.raw.fall_down;
			case SOUND_GAME_OVER:
				return R.raw.level_bad;
			case SOUND_WIN:
				return R.raw.level_ok;
			default:
				break;
		}		
		return 0;		
	}

	/**
	 * Decodes the full-size bitmap once per id; if decoding runs out of memory it requests garbage
	 * collection and tries once more, and a second failure propagates to the caller.
	 */
	public BitmapDrawable loadResource(int id) {
		if (map.get(id) ==  null){			
			try{
				map.put(id, new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), id)));
			}catch (OutOfMemoryError ex1){
				System.gc();	
				map.put(id, new BitmapDrawable(BitmapFactory.decodeResource(context.getResources(), id)));				
			}			
		}		
		return map.get(id);
	}
	
	public Bitmap loadResource(int id, int width, int height) {
		if (mapBitmap.get(id) ==  null){			
			try{
				mapBitmap.put(id, getSafeBitmap(id, width, height));
			}catch (OutOfMemoryError ex1){
				System.gc();	
				mapBitmap.put(id, getSafeBitmap(id, width, height));				
			}			
		}		
		return mapBitmap.get(id);
	}
	
	/**
	 * Tries the requested size twice, then half size; for 300 by 200 the last attempt is 150 by
	 * 100, and an error there propagates.
	 */
	public Bitmap getSafeBitmap(int id, int width, int height){
		try{
			return getBitmap(id, width, height);
		}catch (OutOfMemoryError ex1){
			System.gc();	
			try{
				return getBitmap(id, width, height);	
			}catch (OutOfMemoryError ex2){
				System.gc();	
				return getBitmap(id, width/2, height/2);					
			}
		}		
	}
	
	private Bitmap getBitmap(int id, int width, int height){
		// The resource must be a bitmap drawable, otherwise the cast throws ClassCastException;
		// its bitmap is then resized with filtering.
		Bitmap bitmap = ((BitmapDrawable)context.getResources().getDrawable(id)).getBitmap();
		return Bitmap.createScaledBitmap(bitmap, width, height, true);				
	}
}
