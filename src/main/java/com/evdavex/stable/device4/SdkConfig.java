package com.evdavex.stable.device4;

/**
 * The settings of the report and update services that the engine hands to SdkCore.
 */
public abstract class SdkConfig extends AppConfig {
}
