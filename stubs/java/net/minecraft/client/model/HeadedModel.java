// Stand-in for Minecraft 1.21.1's net.minecraft.client.model.HeadedModel (only what the mod and the stand-in host use).
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;

public interface HeadedModel {
    ModelPart getHead();
}
