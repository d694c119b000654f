// Stand-in for Minecraft's client resource manager and item model baking: the mod's own resources under the resource-pack folders.
package stubhost.client;

import java.io.Reader;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.client.renderer.block.model.ItemOverrides;
import net.minecraft.client.resources.model.BakedModel;
import net.minecraft.client.resources.model.SimpleBakedModel;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.packs.resources.Resource;
import net.minecraft.server.packs.resources.ResourceManager;

/** {@code assets/<namespace>/<path>}: from the last pack folder that has it, else from the mod's classpath roots. */
final class Packs implements ResourceManager {
    final List<Path> dirs;

    Packs(List<Path> dirs) {
        this.dirs = dirs;
    }

    @Override
    public Optional<Resource> getResource(ResourceLocation id) {
        String path = "assets/" + id.getNamespace() + "/" + id.getPath();
        for (int i = dirs.size() - 1; i >= 0; i--) {
            Path file = dirs.get(i).resolve(path);
            if (Files.isRegularFile(file)) return Optional.of(new Resource(() -> Files.newInputStream(file)));
        }
        URL url = Packs.class.getClassLoader().getResource(path);
        return url == null ? Optional.empty() : Optional.of(new Resource(url::openStream));
    }

    private JsonObject json(ResourceLocation id) {
        Optional<Resource> r = getResource(id);
        if (r.isEmpty()) return null;
        try (Reader in = r.get().openAsReader()) {
            return JsonParser.parseReader(in).getAsJsonObject();
        } catch (Exception e) {
            System.err.println("Bad model " + id + ": " + e);
            return null;
        }
    }

    /**
     * The model {@code <ns>:item/<path>} from {@code models/item/<path>.json} with its overrides, or null when no
     * pack has it. A model whose parent is a block model is a cube, else a flat sprite. Adds the properties that
     * the overrides read to {@code properties}.
     */
    BakedModel model(ResourceLocation id, Set<ResourceLocation> properties) {
        JsonObject json = json(ResourceLocation.fromNamespaceAndPath(id.getNamespace(), "models/" + id.getPath() + ".json"));
        if (json == null) return null;
        String parent = json.has("parent") ? json.get("parent").getAsString() : "";
        boolean cube = parent.contains("block/");
        List<ItemOverrides.Override> overrides = new ArrayList<>();
        if (json.has("overrides")) {
            for (JsonElement e : json.getAsJsonArray("overrides")) {
                JsonObject o = e.getAsJsonObject();
                Map<ResourceLocation, Float> predicates = new LinkedHashMap<>();
                o.getAsJsonObject("predicate").entrySet()
                        .forEach(p -> predicates.put(ResourceLocation.parse(p.getKey()), p.getValue().getAsFloat()));
                properties.addAll(predicates.keySet());
                ResourceLocation target = ResourceLocation.parse(o.get("model").getAsString());
                BakedModel m = model(target, properties);
                overrides.add(new ItemOverrides.Override(predicates, m != null ? m
                        : new SimpleBakedModel(target.toString(), List.of(), false, false, ItemOverrides.EMPTY)));
            }
        }
        return new SimpleBakedModel(id.toString(), cube ? SimpleBakedModel.box(new float[]{0, 0, 0}, new float[]{16, 16, 16})
                : SimpleBakedModel.box(new float[]{0, 0, 7.5F}, new float[]{16, 16, 8.5F}), cube, false, new ItemOverrides(overrides));
    }
}
