package com.sigmob.sdk.base.models;

/**
 * Placeholders in tracking URLs; each is replaced by its name.
 */
public enum MacroKey {
    /**
     * The names must not change, because URLs carry them literally.
     */
    _CUR_TIME_,
    _START_TIME_,
    _PLAYFIRSTFRAME_,
    _ENDTIME_,
    _PROGRESS_,
    _COMPLETED_,
    _PLAYLASTFRAME_
}
