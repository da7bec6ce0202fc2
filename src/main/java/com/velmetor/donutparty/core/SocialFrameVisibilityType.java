/*
 * Three visibility modes for social frames: none, single, multiple.
 */
package com.velmetor.donutparty.core;

public enum SocialFrameVisibilityType {
    NONE,
    SINGLE,
    MULTI;
}
