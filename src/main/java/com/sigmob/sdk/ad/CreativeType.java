/*
 * Three creative kinds as plain constants, with no fields or behavior.
 */
package com.sigmob.sdk.ad;

enum CreativeType {
    NONE,
    IMAGE,
    JAVASCRIPT,
}
