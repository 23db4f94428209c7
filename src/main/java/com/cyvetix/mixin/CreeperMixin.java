/*
 * At the start of every creeper tick, a creeper whose target is a protected player drops that
 * target and reverses its swell direction. Because the check repeats each tick, it catches a
 * protected player targeted again later.
 */
package com.cyvetix.mixin;

import com.cyvetix.PeacefulPlayers;

import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.monster.Creeper;
import net.minecraft.world.entity.player.Player;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Mixin(Creeper.class)
public abstract class CreeperMixin {
    @Inject(method = "tick", at = @At("HEAD"))
    private void cyveTix$cancelFuseAgainstProtectedPlayer(CallbackInfo ci) {
        // The cast is valid because the mixin is applied to Creeper itself.
        Creeper creeper = (Creeper) (Object) this;
        LivingEntity target = creeper.getTarget();

        // Drop a protected target and let the fuse wind back down
        if (target instanceof Player player && PeacefulPlayers.contains(player.getUUID())) {
            creeper.setTarget(null);
            creeper.setSwellDir(-1);
        }
    }
}
