// Stand-in for the AppLovin MAX SDK (com.applovin.mediation): a load or display error (never raised here).
package com.applovin.mediation;

public interface MaxError {
    int getCode();
}
