// Stand-in for Minecraft's Creeper.
package net.minecraft.world.entity.monster;

import net.minecraft.world.entity.LivingEntity;

public class Creeper {
    private LivingEntity target;
    private int swell;
    private int swellDir;

    public void tick() {
        // Any target sets it swelling, whereas Minecraft's swell goal needs the target near.
        if (target != null) {
            swellDir = 1;
        }
        swell = Math.max(0, swell + swellDir);
    }

    public LivingEntity getTarget() {
        return target;
    }

    public void setTarget(LivingEntity target) {
        this.target = target;
    }

    public void setSwellDir(int swellDir) {
        this.swellDir = swellDir;
    }

    public int getSwell() {
        return swell;
    }
}
