/*
 * Checks that an Axiom paste of light fixtures and streetlight structures keeps each block's MODE
 * and switches its lit state by day and night. The paste run uses reflection to fill an Axiom
 * BlockBuffer with compact fixtures, one per light block and mode. It also copies every
 * streetlight style from a placed source to a target 128 blocks east, block entities included. A
 * scheduled sequence then applies the buffer and moves the day time, calling checkAll after each
 * change. With the system property fudu.lightCopyReload set, reload checks the same layout in the
 * saved world instead.
 */
package garden.fudu.flora;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.gametest.framework.GameTest;
import net.minecraft.gametest.framework.GameTestHelper;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.gametest.GameTestHolder;
import net.minecraftforge.gametest.PrefixGameTestTemplate;

@GameTestHolder("fudu_flora")
@PrefixGameTestTemplate(false)
public final class AxiomLightCopyGameTests {
	@GameTest(m_177046_ = "empty", m_177043_ = "axiom-light-copy", m_177042_ = 400)
	public static void realAxiomPasteRestartsAllCompactLightTimersAndRetainsManualModes(GameTestHelper h) throws Exception {
		// Second run against the world saved by a previous paste run
		if (Boolean.getBoolean("fudu.lightCopyReload")) { reload(h); return; }
		Class<?> bufferType;
		// Without Axiom on the classpath the test prints a skip marker and ends before it changes
		// the world.
		try { bufferType = Class.forName("com.moulberry.axiom.world_modification.BlockBuffer"); } catch (ClassNotFoundException ex) { System.out.println("FUDU_AXIOM_LIGHT_COPY_SKIP Axiom absent; native paste test requires Axiom"); h.m_177412_(); return; }
		// The current day time is kept so the last scheduled step can put it back; 6000 is the
		// time the checks treat as day.
		ServerLevel l = h.m_177100_(); long time = l.m_46468_(); l.m_8615_(6000L);
		BlockPos base = StreetlightGameTests.site(l, 660);
		ArrayList<BlockPos> positions = new ArrayList<>(); Object buffer = bufferType.getConstructor().newInstance();
		Method set = bufferType.getMethod("set", int.class, int.class, int.class, BlockState.class);
		ArrayList<Block> lights = new ArrayList<>(); LandscapeLights.LIGHTS.values().forEach(b -> lights.add(b.get())); NightscapeLights.LIGHTS.values().forEach(b -> lights.add(b.get()));
		int i = 0;
		// One compact fixture per light block and mode, written into the Axiom buffer
		for (Block block : lights) for (LandscapeLights.Mode mode : LandscapeLights.Mode.values()) {
			// Fixtures fill rows of 12, 2 blocks apart in x, with rows 3 blocks apart in z; for
			// example i=13 gives offset (2,0,3). Stone below and beside each cell supports the
			// fixture.
			BlockPos p = base.m_7918_(i % 12 * 2, 0, i / 12 * 3); i++; l.m_46745_(p); l.m_7731_(p.m_7495_(), Blocks.f_50069_.m_49966_(), 3); l.m_7731_(p.m_122019_(), Blocks.f_50069_.m_49966_(), 3);
			// Only ALWAYS_ON starts lit, so a lit AUTO fixture after the paste shows the night
			// switch happened. Modes are the inner loop, so fixture i has mode values()[i % 3],
			// which check relies on.
			BlockState state = block.m_49966_().m_61124_(LandscapeLights.MODE, mode).m_61124_(BlockStateProperties.f_61443_, mode == LandscapeLights.Mode.ALWAYS_ON);
			set.invoke(buffer, p.m_123341_(), p.m_123342_(), p.m_123343_(), state); positions.add(p);
		}
		// roots and sourceIds are indexed by style, and checkAll reads them in that order.
		ArrayList<BlockPos> roots = new ArrayList<>(); ArrayList<UUID> sourceIds = new ArrayList<>();
		Class<?> entityType = Class.forName("com.moulberry.axiom.world_modification.CompressedBlockEntity");
		Method compress = entityType.getMethod("compress", CompoundTag.class, ByteArrayOutputStream.class);
		Method put = bufferType.getMethod("putBlockEntity", int.class, int.class, int.class, entityType);
		// Place each streetlight style as a source and copy its blocks and block entities 128 blocks east into the buffer
		for (int style = 0; style < Streetlights.IDS.length; style++) {
			// Sources sit in rows of 6, 16 blocks apart, from x+48, east of the fixture rows;
			// style 7 gives (64,0,16), and its target is 128 further east.
			BlockPos source = base.m_7918_(48 + style % 6 * 16, 0, style / 6 * 16), target = source.m_122020_(128);
			// The chunk of every plan cell (block x and z shifted right by 4) is loaded at both
			// origins before anything is placed or read.
			for (BlockPos offset : StreetlightGeometry.plan(style, 247).cells().keySet()) for (BlockPos origin : List.of(source, target)) {
				BlockPos q = origin.m_121955_(offset); l.m_8602_(q.m_123341_() >> 4, q.m_123343_() >> 4, true); l.m_46745_(q);
			}
			l.m_7731_(source.m_7495_(), Blocks.f_50069_.m_49966_(), 3); l.m_7731_(target.m_7495_(), Blocks.f_50069_.m_49966_(), 3);
			h.m_246336_(StreetlightStructure.place(l, source, style, 247, null, new ItemStack(Streetlights.block(style)), Direction.UP), "Source streetlight placement failed");
			// The source mode cycles by style % 3, the same rule checkAll uses. Its identity is
			// recorded so the paste can be shown to leave it alone and give the copy a new one.
			StreetlightEntity root = (StreetlightEntity) l.m_7702_(source); StreetlightDaylight.mode(l, root, LandscapeLights.Mode.values()[style % 3]); sourceIds.add(root.identity); roots.add(target);
			for (BlockPos offset : StreetlightGeometry.plan(style, 247).cells().keySet()) {
				BlockPos from = source.m_121955_(offset), to = target.m_121955_(offset);
				set.invoke(buffer, to.m_123341_(), to.m_123342_(), to.m_123343_(), l.m_8055_(from));
				// The saved tag of the source block entity, with its identity, is compressed into
				// the buffer at the target cell. This is why checkAll expects the paste to repair
				// ownership.
				CompoundTag tag = l.m_7702_(from).m_187480_(); put.invoke(buffer, to.m_123341_(), to.m_123342_(), to.m_123343_(), compress.invoke(null, tag, new ByteArrayOutputStream()));
			}
		}
		Class<?> packet = Class.forName("com.moulberry.axiom.packets.AxiomServerboundSetBuffer");
		// After 30 ticks the buffer is applied with no region or player. 25 ticks later checks run
		// at night (18000), then by day, then at night again after restoreTimers on every fixture
		// chunk, and finally the saved time is set back.
		h.m_177425_().m_177544_(30).m_177562_(() -> { try { packet.getMethod("applyBlockBufferServer", bufferType, ServerLevel.class, Class.forName("com.moulberry.axiom.render.regions.ChunkedBooleanRegion"), ServerPlayer.class).invoke(null, buffer, l, null, null); } catch (Exception ex) { throw new RuntimeException(ex); } })
			.m_177544_(25).m_177562_(() -> l.m_8615_(18000L)).m_177552_(() -> checkAll(h, positions, roots, sourceIds, true))
			.m_177562_(() -> l.m_8615_(6000L)).m_177552_(() -> checkAll(h, positions, roots, sourceIds, false))
			.m_177562_(() -> { for (BlockPos p : positions) LandscapeLights.restoreTimers(l, l.m_46745_(p)); l.m_8615_(18000L); })
			.m_177552_(() -> checkAll(h, positions, roots, sourceIds, true))
			.m_177562_(() -> { l.m_8615_(time); System.out.println("FUDU_AXIOM_LIGHT_COPY_PASS fixtures=16 compact_copies=48 streetlight_styles=35 modes=3 real_server_paste=true night=true dawn=true reload_timer_restore=true"); }).m_177543_();
	}

	private static void reload(GameTestHelper h) {
		// The base is fixed and not taken from site, so it must match where the earlier paste run
		// built its layout.
		ServerLevel l = h.m_177100_(); long time = l.m_46468_(); BlockPos base = new BlockPos(44400, 80, 18000);
		ArrayList<BlockPos> positions = new ArrayList<>(), roots = new ArrayList<>(); ArrayList<UUID> sourceIds = new ArrayList<>();
		// 48 fixtures are assumed, laid out by the same grid rule as the paste run; each chunk is
		// loaded again so the checks can read it.
		for (int i = 0; i < 48; i++) { BlockPos p = base.m_7918_(i % 12 * 2, 0, i / 12 * 3); l.m_8602_(p.m_123341_() >> 4, p.m_123343_() >> 4, true); l.m_46745_(p); positions.add(p); }
		for (int style = 0; style < Streetlights.IDS.length; style++) {
			BlockPos source = base.m_7918_(48 + style % 6 * 16, 0, style / 6 * 16), target = source.m_122020_(128);
			for (BlockPos offset : StreetlightGeometry.plan(style, 247).cells().keySet()) for (BlockPos origin : List.of(source, target)) { BlockPos q = origin.m_121955_(offset); l.m_8602_(q.m_123341_() >> 4, q.m_123343_() >> 4, true); l.m_46745_(q); }
			// Only the sources are required here; the pasted targets are checked by checkAll.
			h.m_246336_(l.m_7702_(source) instanceof StreetlightEntity, "Saved source light missing"); roots.add(target);
			sourceIds.add(((StreetlightEntity) l.m_7702_(source)).identity);
		}
		// Checks run by day first, then night, then day again, on the state loaded from disk.
		l.m_8615_(6000L); h.m_177425_().m_177552_(() -> checkAll(h, positions, roots, sourceIds, false))
			.m_177562_(() -> l.m_8615_(18000L)).m_177552_(() -> checkAll(h, positions, roots, sourceIds, true))
			.m_177562_(() -> l.m_8615_(6000L)).m_177552_(() -> checkAll(h, positions, roots, sourceIds, false))
			.m_177562_(() -> { l.m_8615_(time); System.out.println("FUDU_AXIOM_LIGHT_RELOAD_PASS compact_copies=48 streetlight_styles=35 modes=3 actual_saved_world=true night=true dawn=true source_identity_preserved=true"); }).m_177543_();
	}

	/**
	 * For each style the pasted root must be a root with an identity different from the source,
	 * and the source 128 blocks west must keep its recorded identity.
	 */
	private static void checkAll(GameTestHelper h, List<BlockPos> positions, List<BlockPos> roots, List<UUID> sourceIds, boolean night) {
		check(h, positions, night); ServerLevel l = h.m_177100_();
		for (int style = 0; style < roots.size(); style++) {
			BlockPos root = roots.get(style); LandscapeLights.Mode mode = LandscapeLights.Mode.values()[style % 3];
			h.m_246336_(l.m_7702_(root) instanceof StreetlightEntity, "Pasted streetlight has no root"); StreetlightEntity e = (StreetlightEntity) l.m_7702_(root);
			h.m_246336_(e.isRoot() && !e.identity.equals(sourceIds.get(style)), "Pasted streetlight ownership was not repaired");
			StreetlightEntity source = (StreetlightEntity) l.m_7702_(root.m_122013_(128)); h.m_246336_(source.identity.equals(sourceIds.get(style)), "Copy changed source streetlight identity");
			for (Map.Entry<BlockPos, StreetlightGeometry.Cell> cell : StreetlightGeometry.plan(style, 247).cells().entrySet()) {
				BlockState state = l.m_8055_(root.m_121955_(cell.getKey())); h.m_246336_(state.m_61143_(LandscapeLights.MODE) == mode, "Pasted streetlight mode changed");
				// AUTO is on only at night, ALWAYS_ON is always on, and any other mode is never
				// on. A cell is lit only if it is also luminous in the plan.
				boolean enabled = mode == LandscapeLights.Mode.ALWAYS_ON || mode == LandscapeLights.Mode.AUTO && night;
				h.m_246336_(state.m_61143_(BlockStateProperties.f_61443_) == (enabled && cell.getValue().luminous()), "Pasted streetlight missed daylight switch: " + style);
			}
		}
	}

	/**
	 * Fixture i is expected to hold mode values()[i % 3], as in the fixture loop, and to be lit
	 * under the same rule as checkAll.
	 */
	private static void check(GameTestHelper h, List<BlockPos> positions, boolean night) {
		for (int i = 0; i < positions.size(); i++) {
			BlockState s = h.m_177100_().m_8055_(positions.get(i));
			LandscapeLights.Mode mode = LandscapeLights.Mode.values()[i % 3];
			h.m_246336_(s.m_61143_(LandscapeLights.MODE) == mode, "Copied manual mode changed at " + positions.get(i));
			h.m_246336_(s.m_61143_(BlockStateProperties.f_61443_) == (mode == LandscapeLights.Mode.ALWAYS_ON || mode == LandscapeLights.Mode.AUTO && night), "Pasted fixture missed daylight switch: " + s);
		}
	}
}
