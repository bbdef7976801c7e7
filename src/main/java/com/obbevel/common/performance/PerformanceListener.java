package com.obbevel.common.performance;

/**
 * Told by PerfTracker when a count reaches a milestone; the use case is that count.
 */
public interface PerformanceListener {

    void clicksPerformed(int useCase);

    void daysPerformed(int useCase);

    void levelsPerformed(int useCase);

    /**
     * Passed on for each impression, with no milestone check.
     */
    void adImpression(String adFormat, String networkName, String placement, double revenue);
}
