/*
 * Callbacks a tracker receives at each step; ISTTimeTrackerDispatcher calls begin, segment and
 * pause by tracker id.
 */
package jd.dd.statistics.base;

/**
 * The steps of a time tracker: begin, pause, resume, segment, end, discard.
 */
public interface STITimeTracker {
    void onTrackBegin();

    void onTrackPause();

    void onTrackResume();

    void onTrackSegment();

    void onTrackEnd();

    void onTrackDiscarded();
}
