// Stand-in for Cobblemon 1.6's PoseType: the poses HOME's screen names.
package com.cobblemon.mod.common.entity;

public enum PoseType {
    PROFILE
}
