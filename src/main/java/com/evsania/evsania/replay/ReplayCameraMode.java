/*
 * Camera views a replay session can use; new sessions start in TACTICAL_TOPDOWN.
 */
package com.evsania.evsania.replay;

public enum ReplayCameraMode {
    DRONE_POV,
    TACTICAL_TOPDOWN,
    FREE_CAM
}
