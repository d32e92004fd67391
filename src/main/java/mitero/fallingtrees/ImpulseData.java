/*
 * Queues an impulse for a physics sub-level; onServerTick applies it, scaled by the square root of
 * its mass, on every tick until ticksToImpulse, which starts at 1, expires.
 */
package mitero.fallingtrees;

import dev.ryanhcode.sable.sublevel.ServerSubLevel;

import org.joml.Vector3d;

public class ImpulseData {
    ServerSubLevel subLevelToImpulse;
    Vector3d linearImpulse;
    Vector3d angularImpulse;
    int ticksToImpulse = 1;

    ImpulseData(ServerSubLevel subLevelToImpulse, Vector3d linearImpulse, Vector3d angularImpulse) {
        this.subLevelToImpulse = subLevelToImpulse;
        this.linearImpulse = linearImpulse;
        this.angularImpulse = angularImpulse;
    }
}
