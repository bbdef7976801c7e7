// Stand-in for the AppLovin SDK (com.applovin.sdk): an error of the consent flow (never raised here).
package com.applovin.sdk;

public interface AppLovinCmpError {
}
