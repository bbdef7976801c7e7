package com.obbevel.common.ad.service;

/**
 * Told by AdService2 when the banner failed to load, so a popup waiting for it can close.
 */
public interface AdPopupListener {

    void closePopup(boolean adLoaded);
}
