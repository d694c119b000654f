// Stand-in for the optional Entity Model Features mod's view of an entity that it animates models for.
package traben.entity_model_features.utils;

import net.minecraft.world.entity.Entity;

public record EMFEntity(Entity entity) {
}
