/*
 * Callback for a numeric result; CallServiceTask passes its parsed response here.
 */
package com.obbevel.circle.box.util;

public interface ResponceIF {
    void onResponseReceived(Long result);
}
