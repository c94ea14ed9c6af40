/*
 * Builds one creative tab per Category and decides which mod item goes into which tab. register
 * queues a tab supplier for every category into FuduFlora.TABS and keeps the handles in TABS.
 * Whenever a tab fills its contents it calls layout(), which rebuilds the whole item assignment
 * from the content classes and hands back that category's list. Items that layout() never assigns
 * explicitly end up at the end of MATERIALS.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

public final class GardenCreativeTabs {
	/**
	 * Declaration order matters: ordinal decides which tab each tab is placed after, and the
	 * EnumMaps below iterate in this order. id is the tab's registry path and key the suffix of
	 * its translation key; PLANTS shows that the two may differ.
	 */
	public enum Category {
		PLANTS("garden", "plants"),
		BUILDING("building", "building"),
		DECORATIONS("decorations", "decorations"),
		MATERIALS("materials", "materials"),
		LIGHTING("lighting", "lighting"),
		ANIMALS("animals", "animals");

		public final String id;
		public final String key;

		Category(String id, String key) {
			this.id = id;
			this.key = key;
		}

		/**
		 * Pairs the fudu_flora namespace with id, the same path register files the tab under;
		 * create uses it to point at the previous tab.
		 */
		public ResourceLocation location() {
			return new ResourceLocation("fudu_flora", id);
		}
	}

	/**
	 * groups holds one immutable list per category in add order; unassigned names the item paths
	 * that only reached MATERIALS as leftovers.
	 */
	public record Layout(Map<Category, List<Item>> groups, Set<String> unassigned) {}

	/**
	 * Filled by register; as an EnumMap it iterates in Category order.
	 */
	public static final Map<Category, RegistryObject<CreativeModeTab>> TABS =
		new EnumMap<>(Category.class);

	public static void register() {
		for (var category : Category.values()) {
			// Each supplier captures its own category, and create runs only when the deferred
			// register resolves the entry.
			TABS.put(category, FuduFlora.TABS.register(category.id,
				() -> create(category)));
		}
	}

	private static CreativeModeTab create(Category category) {
		var builder = CreativeModeTab.builder()
			.m_257941_(Component.m_237115_("itemGroup.fudu_flora." + category.key))
			.m_257737_(() -> switch (category) {
				case PLANTS -> new ItemStack(FuduFlora.PLANTS.get("ginkgo").plant().get());
				case BUILDING -> new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("fudu_flora", "ginkgo_planks")));
				case DECORATIONS -> new ItemStack(GardenDecor.VASE.get());
				case MATERIALS -> new ItemStack(BambooContent.NODE.get());
				case LIGHTING -> new ItemStack(Streetlights.block(8));
				case ANIMALS -> new ItemStack(GardenAnimals.ITEMS.get("goldfish_spawn_egg").get());
			})
			.m_257501_((params, output) -> layout().groups().get(category).forEach(output::m_246326_));
		// Every tab except the first is placed after the previous category's tab, giving PLANTS,
		// BUILDING, DECORATIONS, MATERIALS, LIGHTING, ANIMALS.
		if (category.ordinal() > 0) {
			builder.withTabsBefore(Category.values()[category.ordinal() - 1].location());
		}
		return builder.m_257652_();
	}

	/**
	 * putIfAbsent keeps the first category seen: repeating an id with the same category changes
	 * nothing and keeps its original position, while a different category throws, so one item can
	 * never sit in two tabs.
	 */
	private static void add(Map<String, Category> out, Category category, String id) {
		var previous = out.putIfAbsent(id, category);
		if (previous != null && previous != category) {
			throw new IllegalStateException("Creative category conflict: " + id);
		}
	}

	private static void add(Map<String, Category> out, Category category, RegistryObject<?> entry) {
		add(out, category, entry.getId().m_135815_());
	}

	/**
	 * Order inside a category follows the sequence of add calls, not how this method is grouped:
	 * aquarium tanks added among the animal lines still land in DECORATIONS after the water-garden
	 * blocks. Every id added must match a FuduFlora.ITEMS path, or the method throws.
	 */
	public static Layout layout() {
		Map<String, Category> order = new LinkedHashMap<>();
		add(order, Category.BUILDING, RoadRamps.TOOL);
		SidewalkTiles.BLOCKS.values().forEach(entry -> add(order, Category.BUILDING, entry));
		SidewalkWorks.BLOCKS.values().forEach(entry -> add(order, Category.BUILDING, entry));
		add(order, Category.BUILDING, SidewalkWorks.TOOL);
		SmartGlass.BLOCKS.values().forEach(entry -> add(order, Category.BUILDING, entry));
		add(order, Category.BUILDING, SmartGlass.CONTROL_ITEM);

		LandscapeLights.LIGHTS.values().forEach(entry -> add(order, Category.LIGHTING, entry));
		NightscapeLights.LIGHTS.values().forEach(entry -> add(order, Category.LIGHTING, entry));
		BridgeSearchlights.LIGHTS.values().forEach(entry -> add(order, Category.LIGHTING, entry));
		add(order, Category.LIGHTING, LandscapeLights.DEBUG_STICK);

		FuduFlora.PLANTS.values().forEach(set -> {
			add(order, Category.PLANTS, set.plant());
			add(order, Category.PLANTS, set.leaves());
		});
		FuduFlora.FLOWERING_LEAVES.values().forEach(entry -> add(order, Category.PLANTS, entry));
		add(order, Category.PLANTS, FuduFlora.FLAMBOYANT_PLAIN_LEAVES);
		add(order, Category.PLANTS, FuduFlora.BANYAN_ROOTS);
		FuduFlora.FLOWERS.values().forEach(entry -> add(order, Category.PLANTS, entry));
		FuduFlora.NONFLOWERING_FLOWERS.values().forEach(entry -> add(order, Category.PLANTS, entry));
		GardenExpansion.BUSHES.values().forEach(entry -> add(order, Category.PLANTS, entry));
		GardenExpansion.VINES.values().forEach(entry -> add(order, Category.PLANTS, entry));
		// Water-garden plants are added by string id; the same ids are skipped below when the
		// water-garden blocks go to DECORATIONS, because adding them there would throw a conflict.
		WaterGarden.PLANTS.forEach(id -> add(order, Category.PLANTS, id));
		add(order, Category.PLANTS, BambooContent.SHOOT);
		FuduFlora.CUT_FLOWERS.values().forEach(entry -> add(order, Category.PLANTS, entry));

		for (var wood : GardenWoodSets.ALL) {
			// A wood w contributes w_log, w_planks, w_stairs and so on through w_trapdoor, in this
			// fixed order, and each must be a registered item.
			for (var part : List.of("log", "planks", "stairs", "slab", "fence", "fence_gate", "door", "trapdoor")) {
				add(order, Category.BUILDING, wood + "_" + part);
			}
		}
		add(order, Category.BUILDING, GardenDecor.BAMBOO_FENCE);
		add(order, Category.BUILDING, GardenDecor.BAMBOO_GATE);
		GardenExpansion.FRAMES.values().forEach(entry -> add(order, Category.BUILDING, entry));

		GardenDecor.VASES.values().forEach(entry -> add(order, Category.DECORATIONS, entry));
		ScholarStones.BLOCKS.values().forEach(entry -> add(order, Category.DECORATIONS, entry));
		ScholarStones.ARRANGEMENTS.values().forEach(entry -> add(order, Category.DECORATIONS, entry));
		for (var entry : WaterGarden.BLOCKS.entrySet()) {
			if (!WaterGarden.PLANTS.contains(entry.getKey())) {
				add(order, Category.DECORATIONS, entry.getValue());
			}
		}

		Streetlights.LIGHTS.values().forEach(entry -> add(order, Category.LIGHTING, entry));
		add(order, Category.LIGHTING, Streetlights.WRENCH);

		GardenAnimals.ITEMS.values().forEach(entry -> add(order, Category.ANIMALS, entry));
		FuduAquariums.TANKS.values().forEach(entry -> add(order, Category.DECORATIONS, entry));
		add(order, Category.ANIMALS, FuduAquariums.FEED);
		add(order, Category.ANIMALS, PetControl.STICK);
		add(order, Category.ANIMALS, CatTeaserItem.TEASER);

		for (var pair : LeafLitterContent.TYPES.values()) {
			add(order, Category.MATERIALS, pair.fresh());
			add(order, Category.MATERIALS, pair.dry());
		}
		add(order, Category.MATERIALS, LeafLitterContent.DIRT);
		add(order, Category.MATERIALS, LeafLitterContent.FARMLAND);
		add(order, Category.MATERIALS, BambooContent.NODE);
		add(order, Category.MATERIALS, BambooContent.POLE);
		// One id per ArmorItem.Type value, each prefixed with bamboo_.
		for (var type : ArmorItem.Type.values()) {
			add(order, Category.MATERIALS, "bamboo_" + type.m_266355_());
		}

		// Holds every registered item keyed by path, in registration order. Entries are removed as
		// they are placed, so whatever remains is exactly the set with no explicit category.
		Map<String, Item> registered = new LinkedHashMap<>();
		FuduFlora.ITEMS.getEntries().forEach(entry -> registered.put(entry.getId().m_135815_(), entry.get()));
		Map<Category, List<Item>> groups = new EnumMap<>(Category.class);
		for (var category : Category.values()) {
			groups.put(category, new ArrayList<>());
		}
		for (var entry : order.entrySet()) {
			// A null here means the layout names an id that FuduFlora.ITEMS never registered, and
			// the exception stops such an entry from silently vanishing.
			var item = registered.remove(entry.getKey());
			if (item == null) {
				throw new IllegalStateException("Creative entry has no item: " + entry.getKey());
			}
			groups.get(entry.getValue()).add(item);
		}
		// Captured before the leftovers are appended, so it lists only the fallback items;
		// Set.copyOf gives no iteration order.
		Set<String> unassigned = Set.copyOf(registered.keySet());
		// 未分类物品的缺省去处。
		groups.get(Category.MATERIALS).addAll(registered.values());
		// Freezing each list and the map keeps callers, including every tab fill, from altering
		// the returned result.
		groups.replaceAll((category, items) -> List.copyOf(items));
		return new Layout(Collections.unmodifiableMap(groups), unassigned);
	}
}
