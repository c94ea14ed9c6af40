// Stand-in for Minecraft 1.20.1 (net.minecraft.world.item.crafting.RecipeManager): the recipes the loaded data packs define, found by id, type or input.
package net.minecraft.world.item.crafting;

import java.io.IOException;
import java.io.InputStreamReader;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Collection;
import java.util.Enumeration;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.minecraft.core.NonNullList;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.tags.TagKey;
import net.minecraft.world.Container;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.ForgeRegistry;

public class RecipeManager {
    private final Map<ResourceLocation, Recipe<?>> recipes = new LinkedHashMap<>();
    private boolean loaded;

    public void add(Recipe<?> recipe) { recipes.put(recipe.getId(), recipe); }

    /** The data packs' recipes, read once on first use: the game's own that the stand-in knows, then data/<namespace>/recipes/**.json on the class path. */
    private Map<ResourceLocation, Recipe<?>> recipes() {
        // The game fills this from data packs on each reload. Here it is read once, on the first
        // query, and never again.
        if (!loaded) {
            loaded = true;
            NonNullList<Ingredient> planks = NonNullList.m_122780_(4, tag("minecraft:planks"));
            add(new ShapedRecipe(new ResourceLocation("crafting_table"), 2, 2, planks, new ItemStack(Items.f_41960_)));
            try {
                Enumeration<URL> roots = RecipeManager.class.getClassLoader().getResources("data");
                while (roots.hasMoreElements()) {
                    URL root = roots.nextElement();
                    // Only data folders on the file system are read, and one packed in a jar is
                    // skipped, while the game reads packs from jars too.
                    if (!"file".equals(root.getProtocol())) continue;
                    try (var namespaces = Files.list(Path.of(root.toURI()))) {
                        for (Path ns : (Iterable<Path>) namespaces::iterator) {
                            Path folder = ns.resolve("recipes");
                            if (!Files.isDirectory(folder)) continue;
                            try (var files = Files.walk(folder)) {
                                for (Path file : (Iterable<Path>) files.filter(f -> f.toString().endsWith(".json")).sorted()::iterator) {
                                    String name = folder.relativize(file).toString().replace('\\', '/');
                                    try (var in = new InputStreamReader(Files.newInputStream(file), StandardCharsets.UTF_8)) {
                                        ResourceLocation id = new ResourceLocation(ns.getFileName().toString(), name.substring(0, name.length() - 5));
                                        try {
                                            // Forge's conditions field is not checked, so a recipe
                                            // the game would leave out for a failed condition is
                                            // loaded here.
                                            read(id, JsonParser.parseReader(in).getAsJsonObject());
                                        } catch (RuntimeException e) {
                                            // As the game does, a recipe that cannot be read is left out with a message.
                                            System.out.println("Parsing error loading recipe " + id + ": " + e.getMessage());
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
            } catch (IOException | java.net.URISyntaxException e) {
                throw new IllegalStateException("Cannot read recipe files", e);
            }
        }
        return recipes;
    }

    /** A shaped or shapeless crafting recipe or a stonecutting one, as the game reads them. */
    private void read(ResourceLocation id, JsonObject json) {
        // Only these three types are read here. Smelting and every other type the game knows fail
        // and are left out with a message.
        switch (json.get("type").getAsString()) {
            case "minecraft:crafting_shaped" -> {
                List<String> pattern = json.getAsJsonArray("pattern").asList().stream().map(JsonElement::getAsString).toList();
                // Rows of unequal length are padded to the longest one here, where the game
                // rejects the pattern.
                int width = pattern.stream().mapToInt(String::length).max().orElse(0);
                NonNullList<Ingredient> cells = NonNullList.m_122780_(width * pattern.size(), Ingredient.of());
                for (int y = 0; y < pattern.size(); y++) for (int x = 0; x < pattern.get(y).length(); x++) {
                    char key = pattern.get(y).charAt(x);
                    if (key != ' ') cells.set(y * width + x, ingredient(json.getAsJsonObject("key").get(String.valueOf(key))));
                }
                add(new ShapedRecipe(id, width, pattern.size(), cells, result(json.get("result"), 1)));
            }
            case "minecraft:crafting_shapeless" -> {
                NonNullList<Ingredient> ingredients = NonNullList.create();
                json.getAsJsonArray("ingredients").forEach(e -> ingredients.add(ingredient(e)));
                add(new ShapelessRecipe(id, result(json.get("result"), 1), ingredients));
            }
            case "minecraft:stonecutting" ->
                add(new StonecutterRecipe(id, ingredient(json.get("ingredient")), result(json.get("result"), json.has("count") ? json.get("count").getAsInt() : 1)));
            default -> throw new IllegalStateException("Unknown recipe type in " + id + ": " + json.get("type"));
        }
    }

    private static ItemStack result(JsonElement json, int count) {
        if (json.isJsonPrimitive()) return new ItemStack(item(json.getAsString()), count);
        JsonObject object = json.getAsJsonObject();
        return new ItemStack(item(object.get("item").getAsString()), object.has("count") ? object.get("count").getAsInt() : 1);
    }

    private static Ingredient ingredient(JsonElement json) {
        if (json.isJsonArray()) return Ingredient.of(json.getAsJsonArray().asList().stream().flatMap(e -> java.util.Arrays.stream(ingredient(e).m_43908_())).toArray(ItemStack[]::new));
        JsonObject object = json.getAsJsonObject();
        return object.has("tag") ? tag(object.get("tag").getAsString()) : Ingredient.m_43929_(item(object.get("item").getAsString()));
    }

    private static Ingredient tag(String id) {
        TagKey<Item> key = TagKey.m_203882_(Registries.ITEM, new ResourceLocation(id));
        return Ingredient.of(((ForgeRegistry<Item>) ForgeRegistries.ITEMS).tagValues(key).stream().map(ItemStack::new).toArray(ItemStack[]::new));
    }

    private static Item item(String id) {
        Item item = ForgeRegistries.ITEMS.getValue(new ResourceLocation(id));
        if (item == null || item == Items.f_41852_) throw new IllegalStateException("Unknown item in a recipe: " + id);
        return item;
    }

    /** getRecipes */
    public Collection<Recipe<?>> m_44051_() { return recipes().values(); }
    /** byKey */
    public Optional<? extends Recipe<?>> m_44043_(ResourceLocation id) { return Optional.ofNullable(recipes().get(id)); }
    /** getAllRecipesFor */
    @SuppressWarnings("unchecked")
    public <C extends Container, T extends Recipe<C>> List<T> m_44013_(RecipeType<T> type) {
        return recipes().values().stream().filter(r -> r.getType() == type).map(r -> (T) r).toList();
    }
    /** getRecipesFor */
    public <C extends Container, T extends Recipe<C>> List<T> m_44056_(RecipeType<T> type, C container, Level level) {
        return this.<C, T>m_44013_(type).stream().filter(r -> r.m_5818_(container, level)).toList();
    }
    /** getRecipeFor */
    public <C extends Container, T extends Recipe<C>> Optional<T> m_44015_(RecipeType<T> type, C container, Level level) {
        return m_44056_(type, container, level).stream().findFirst();
    }
}
