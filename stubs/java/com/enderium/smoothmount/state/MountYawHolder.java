// Stand-in for the optional smooth-mount mod's interface giving the rider's mount yaw (only what FreshAction reflects on).
package com.enderium.smoothmount.state;

public interface MountYawHolder {
    Float smoothMount$mountYaw();
}
