package com.zaldetec.juggle.datareport.core.api;

/**
 * Receives the ThinkingData distinct id once initPlatform has started ThinkingData (null when none was obtained).
 */
public interface FatDataThinkingInterface {
    void getDistinctId(String distinctId);
}
