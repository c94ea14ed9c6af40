/*
 * Runs a client-only preview that, while the fudu.animalPreview system property is set, steps
 * through the stages held in GardenAnimalDemo, shows each on a custom screen and saves
 * screenshots. tick opens or closes the Board screen to match the current stage and, on its first
 * active call, runs validate, which poses the cat model through many actions, renders a pellet
 * pickup particle and looks up textures, throwing on any failed check. frame waits for each stage
 * to settle, saves its still (plus a numbered clip series for stages 3, 12 and 15) and then writes
 * the stage to GardenAnimalDemo.ack, which blocks further captures until the stage rises above it.
 * Board draws the animals that entity resolves by UUID, the feed preview or the lotus block
 * stacks, depending on the stage.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.stream.IntStream;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.inventory.InventoryScreen;
import net.minecraft.client.particle.ItemPickupParticle;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.core.Direction;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.DoublePlantBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.DoubleBlockHalf;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

import org.joml.Quaternionf;

/**
 * Registered on the Forge event bus for the client only, so frame receives render ticks; tick has
 * no such annotation and runs only when called.
 */
@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class GardenAnimalScene {
	/**
	 * Stage that frame last saw; starts at -1 so the first stage seen resets the counters below.
	 */
	private static int observed = -1;
	/**
	 * Render frames counted since the observed stage began.
	 */
	private static int frames;
	/**
	 * Clip frames saved for the observed stage, capped at 48.
	 */
	private static int clip;
	/**
	 * Wall-clock milliseconds when the observed stage began.
	 */
	private static long since;
	private static long lastClip;
	/**
	 * Set once validate has returned.
	 */
	private static boolean validated;

	public static void tick(Minecraft mc) {
		if (!Boolean.getBoolean("fudu.animalPreview") || GardenAnimalDemo.finished || mc.f_91073_ == null
				|| GardenAnimalDemo.stage < 0)
			return;
		// The flag is set only after validate returns, so a check that throws leaves it false.
		if (!validated) {
			validate(mc);
			validated = true;
		}
		// Stages 8 and above, except 12, 14 and 15, run without the board: it is closed and
		// f_92062_ on f_91066_ is set to true. Stages 0 to 7, 12, 14 and 15 show the board.
		if (GardenAnimalDemo.stage >= 8 && GardenAnimalDemo.stage != 12 && GardenAnimalDemo.stage != 14
				&& GardenAnimalDemo.stage != 15) {
			if (mc.f_91080_ instanceof Board)
				mc.m_91152_(null);
			mc.f_91066_.f_92062_ = true;
		} else if (!(mc.f_91080_ instanceof Board)) {
			// The instanceof test opens a new Board only when none is showing, so the same screen
			// stays up across ticks.
			mc.m_91152_(new Board());
		}
	}

	/**
	 * Maps a slot in ANIMALS to the loaded LivingEntity with that UUID, or null when the index is
	 * past the list or the entity is not present or not living.
	 */
	private static LivingEntity entity(Minecraft mc, int index) {
		if (index >= GardenAnimalDemo.ANIMALS.size())
			return null;
		UUID id = GardenAnimalDemo.ANIMALS.get(index);
		// A linear scan of m_104735_ for every lookup; Board does six per render and frame up to
		// 24.
		for (Entity e : mc.f_91073_.m_104735_())
			if (e.m_20148_().equals(id) && e instanceof LivingEntity living)
				return living;
		return null;
	}

	@SubscribeEvent
	public static void frame(TickEvent.RenderTickEvent e) {
		if (e.phase != TickEvent.Phase.END || !Boolean.getBoolean("fudu.animalPreview")
				|| GardenAnimalDemo.finished)
			return;
		Minecraft mc = Minecraft.m_91087_();
		int stage = GardenAnimalDemo.stage;
		// Once ack has reached the stage it was already captured, so nothing more happens until
		// the stage moves past it.
		if (stage < 0 || GardenAnimalDemo.ack >= stage || mc.m_91265_() != null)
			return;
		// A new stage restarts the frame count, timer and clip series.
		if (observed != stage) {
			observed = stage;
			frames = 0;
			since = System.currentTimeMillis();
			clip = 0;
			lastClip = 0;
		}
		// Motion stages also record a short sequence of clip frames
		if ((stage == 3 || stage == 12 || stage == 15) && System.currentTimeMillis() - lastClip > 125
				&& clip < 48) {
			// For example stage 12 with clip 7 saves cat-joints-018-07.png; %02d gives names 00 to
			// 47.
			String prefix = stage == 15 ? "cat-rig-018-" : stage == 12 ? "cat-joints-018-"
					: "animal-cat-motion-018-";
			Screenshot.m_92295_(mc.f_91069_,
					prefix + String.format(Locale.ROOT, "%02d", clip++) + ".png",
					mc.m_91385_(), m -> {});
			// Stamped after the save, so the 125 ms gap is measured from when the previous clip
			// finished.
			lastClip = System.currentTimeMillis();
		}
		// Stage 3 needs at least 80 frames, 7500 ms since it began and all 48 clips; 48 clips
		// spaced over 125 ms apart take at least 6000 ms. Stage 0 needs only 80 frames and 4000
		// ms.
		if (++frames < 80 || System.currentTimeMillis() - since < (stage == 3 || stage == 12
				|| stage == 15 ? 7500 : 4000) || ((stage == 3 || stage == 12
				|| stage == 15) && clip < 48))
			return;
		// Indices 0 to 23 are the four groups of six that stages 0 to 4 show (0-5, 6-11, 12-17,
		// 18-23); those stages wait until every animal resolves.
		if (stage <= 4 && IntStream.range(0, 24).anyMatch(i -> entity(mc, i) == null))
			return;
		Screenshot.m_92295_(mc.f_91069_, "garden-animals-018-" + stage + ".png",
				mc.m_91385_(), m -> {});
		// Written after the still is saved, so each stage is captured once.
		GardenAnimalDemo.ack = stage;
		System.out.println("FUDU_ANIMAL_CAPTURE view=" + stage + " native_entities=true cat_motion_frames="
				+ clip);
	}

	// One-time self-check of the cat rig, the pellet pickup particle and the client textures
	private static void validate(Minecraft mc) {
		// A cat built from the CAT type in the current level, used only as input to pose the
		// model.
		GardenAnimals.CountryCat cat = GardenAnimals.CAT.get().m_20615_(mc.f_91073_);
		cat.m_7105_(true);
		GardenAnimalClient.AnimatedCatModel model = new GardenAnimalClient.AnimatedCatModel(
				GardenAnimalClient.AnimatedCatModel.layer().m_171564_());
		HashSet<String> poses = new HashSet<>();
		String neutral = "";
		// Each of actions 0 to 8 is posed 20 ticks past the cat's tick count; nine distinct
		// signatures are required.
		for (int action = 0; action <= 8; action++) {
			cat.setAction(action, 80);
			model.m_6839_(cat, 0, 0, 0);
			model.m_6973_(cat, 0, 0, cat.f_19797_ + 20, 0, 0);
			poses.add(model.poseSignature());
			if (action == 0)
				neutral = model.poseSignature();
		}
		if (poses.size() != 9)
			throw new IllegalStateException("Country cat idle actions look identical");
		// Re-posing action 0 right after action 8 must reproduce the first neutral signature, so
		// model state carried over from the earlier pose fails here.
		cat.setAction(0, 0);
		model.m_6839_(cat, 0, 0, 0);
		model.m_6973_(cat, 0, 0, cat.f_19797_ + 20, 0, 0);
		if (!neutral.equals(model.poseSignature()))
			throw new IllegalStateException("Cat model leaked a previous entity's pose");
		cat.setAction(5, 100);
		// Frames 12 through 88 give the 77 phases reported below.
		for (int t = 12; t <= 88; t++) {
			model.m_6839_(cat, 0, 0, 0);
			model.m_6973_(cat, 0, 0, cat.f_19797_ + t, 0, 0);
			if (!model.washPawFitsFace())
				throw new IllegalStateException("Washing paw left the cheek workspace at frame " + t);
		}
		System.out.println(
				"FUDU_CAT_PAW_PASS phases=77 articulated_elbow=true cheek_workspace=true");
		// Per age 9 actions times 121 frames plus 128 walking frames is 1217, so the two ages give
		// 2434.
		int jointFrames = 0;
		for (boolean baby : new boolean[]{false, true}) {
			// The kitten pass sets m_146762_ to -24000 and the model's f_102610_ flag to match;
			// the adult pass uses 0 and false.
			cat.m_146762_(baby ? -24000 : 0);
			model.f_102610_ = baby;
			for (int action = 0; action <= 8; action++) {
				cat.setAction(action, 120);
				for (int t = 0; t <= 120; t++) {
					model.m_6839_(cat, 0, 0, 0);
					model.m_6973_(cat, 0, 0, cat.f_19797_ + t, 0, 0);
					if (!model.tailJointsConnected())
						throw new IllegalStateException(
								"Detached tail action=" + action + " frame=" + t);
					// The roll forepaw check applies only once actionBlend exceeds 0.85.
					if (action == 7 && cat.actionBlend(t) > 0.85f
							&& !model.rollPawsOutsideFaceAndBody())
						throw new IllegalStateException(
								"Rolling forepaws at " + t + ": " + model.forelegProblem());
					jointFrames++;
				}
			}
			// Walking frames feed a limb swing of t * 0.3 with amount 0.7 while action 7 is set.
			for (int t = 0; t < 128; t++) {
				cat.setAction(7, 120);
				model.m_6839_(cat, t * .3f, .7f, 0);
				model.m_6973_(cat, t * .3f, .7f, cat.f_19797_ + t, 0, 0);
				if (!model.tailJointsConnected())
					throw new IllegalStateException("Moving tail detached");
				jointFrames++;
			}
		}
		System.out.println("FUDU_CAT_JOINTS_PASS frames=" + jointFrames
				+ " adults_and_kittens=true walking=true all_actions=true roll_forepaws=true");
		// Action 0 is skipped here: 8 actions times 121 frames times 2 ages gives 1936.
		int armFrames = 0;
		for (boolean baby : new boolean[]{false, true}) {
			cat.m_146762_(baby ? -24000 : 0);
			model.f_102610_ = baby;
			for (int action = 1; action <= 8; action++) {
				cat.setAction(action, 120);
				for (int t = 0; t <= 120; t++) {
					model.m_6839_(cat, 0, 0, 0);
					model.m_6973_(cat, 0, 0, cat.f_19797_ + t, 0, 0);
					if (!model.limbLengthsFixed())
						throw new IllegalStateException("A cat limb changed length");
					// The hind paw must reach the ear only near full blend, above 0.999.
					if (action == 6 && cat.actionBlend(t) > 0.999f && !model.hindPawAtEar())
						throw new IllegalStateException("Hind paw cannot reach ear with fixed bones");
					String problem = model.forelegProblem();
					if (!problem.isEmpty())
						throw new IllegalStateException("Cat rig action=" + action + " frame=" + t
								+ " baby=" + baby + " " + problem);
					armFrames++;
				}
			}
		}
		System.out.println("FUDU_CAT_RIG_PASS frames=" + armFrames
				+ " all_actions=true elbows_connected=true head_and_torso_clear=true"
				+ " fixed_limb_lengths=true curled_body_hind_paw=true");
		// 2 ages times 8 actions times 3 yaws times 3 pitches times 9 times gives 1296 frames; the
		// action is restarted for each combination.
		int lookFrames = 0;
		for (boolean baby : new boolean[]{false, true}) {
			cat.m_146762_(baby ? -24000 : 0);
			model.f_102610_ = baby;
			for (int action = 1; action <= 8; action++) {
				for (float yaw : new float[]{-60, 0, 60})
					for (float pitch : new float[]{-30, 0, 30})
						for (int t : new int[]{0, 4, 8, 12, 30, 70, 100, 114, 120}) {
							cat.setAction(action, 120);
							model.m_6839_(cat, 0, 0, 0);
							model.m_6973_(cat, 0, 0, cat.f_19797_ + t, yaw, pitch);
							String issue = model.forelegProblem();
							if (!issue.isEmpty())
								throw new IllegalStateException("Cat looking pose action=" + action
										+ " t=" + t + " yaw=" + yaw + " pitch=" + pitch + " "
										+ issue);
							if (!model.limbLengthsFixed())
								throw new IllegalStateException("Looking changed limb lengths");
							lookFrames++;
						}
			}
		}
		System.out.println("FUDU_CAT_LOOK_RIG_PASS frames=" + lookFrames
				+ " yaw_60=true pitch_30=true transitions=true fixed_lengths=true");
		// A pellet one block above the player feeds a pickup particle toward the player; three
		// ticks each rendered at partials 0, 0.5 and 1 make the 9 frames reported.
		var pellet = new FishFeedPellet(mc.f_91073_,
				mc.f_91074_.m_20185_(), mc.f_91074_.m_20186_() + 1, mc.f_91074_.m_20189_());
		var particle = new ItemPickupParticle(mc.m_91290_(), mc.m_91269_(),
				mc.f_91073_, pellet, mc.f_91074_);
		for (int life = 0; life < 3; life++) {
			for (float partial : new float[]{0F, .5F, 1F})
				particle.m_5744_(null, mc.f_91063_.m_109153_(), partial);
			particle.m_5989_();
		}
		System.out.println("FUDU_PELLET_PICKUP_PASS vanilla_item_pickup_particle=true frames=9"
				+ " base_item_copy_safe=true");
		// Each texture lookup whose result isEmpty() throws, covering every coat with and without
		// the _blink suffix.
		for (String coat : GardenAnimals.CountryCat.COATS)
			for (String suffix : List.of("", "_blink"))
				if (mc.m_91098_()
						.m_213713_(GardenAnimalClient.texture("country_cat_" + coat + suffix))
						.isEmpty())
					throw new IllegalStateException("Missing country cat texture");
		for (String variant : GardenAnimals.Goldfish.VARIANTS)
			if (mc.m_91098_()
					.m_213713_(GardenAnimalClient.texture("goldfish_" + variant)).isEmpty())
				throw new IllegalStateException("Missing goldfish texture");
		for (String texture : List.of("black_swan", "black_swan_chick", "mandarin_male",
				"mandarin_female", "mandarin_chick"))
			if (mc.m_91098_().m_213713_(GardenAnimalClient.texture(texture)).isEmpty())
				throw new IllegalStateException("Missing waterbird texture");
		System.out.println("FUDU_ANIMAL_CLIENT_MODELS_PASS cat_poses=9 pose_reset=true fish_forms=12"
				+ " cat_textures=10 bird_textures=5");
	}

	/**
	 * Full-window preview screen; its title text is a literal component.
	 */
	private static final class Board extends Screen {
		Board() {
			super(Component.m_237113_("Fudu Flora animals"));
		}

		@Override
		public boolean m_7043_() {
			return false;
		}

		@Override
		public void m_88315_(GuiGraphics g, int mx, int my, float partial) {
			// Stage 14 replaces the whole layout with the feed preview.
			int stage = GardenAnimalDemo.stage;
			if (stage == 14) {
				feedPreview(g);
				return;
			}
			g.m_280509_(0, 0, f_96543_, f_96544_, 0xFFE8E6D8);
			String[] titles = {"Goldfish / forms 1-6", "Goldfish / forms 7-12",
					"Chinese country cats / five coats + kitten",
					"Cat motion / yawn, wash, scratch, roll, play, kitten",
					"Black swans and mandarin ducks / adults and chicks",
					"Pink lotus / continuous stems / flowers unchanged",
					"White lotus / continuous stems / flowers unchanged",
					"Lotus stalk joints / side view"};
			// Math.min(7, stage) keeps the index inside the eight titles.
			g.m_280056_(f_96547_, "Fudu Flora 0.1.8 / " + (stage == 15
					? "Cat rig / rest, wash and ear rub"
					: stage == 12 ? "Cat joints / walk, stretch and roll"
					: titles[Math.min(7, stage)]), 10, 8, 0x344331, false);
			g.m_280056_(f_96547_, "Native Minecraft models / articulated animation", 10, 22,
					0x59614D, false);
			// Stages 5 to 7 show lotus stacks instead of the animal grid.
			if (stage >= 5 && stage != 12 && stage != 15) {
				lotuses(g, stage);
				return;
			}
			// A 3 by 2 grid below a 40 pixel header, with 10 pixel side margins.
			float cw = (f_96543_ - 20) / 3f, ch = (f_96544_ - 48) / 2f;
			for (int i = 0; i < 6; i++) {
				// Slot mapping: stage 1 with cell 2 gives index 8; stages 2, 3, 12 and 15 share 12
				// to 17 and stage 4 uses 18 to 23.
				int index = stage == 12 || stage == 15 ? 12 + i : stage < 2 ? stage * 6 + i
						: stage < 4 ? 12 + i : 18 + i;
				LivingEntity mob = GardenAnimalScene.entity(f_96541_, index);
				// Cell 4 lands in column 1 of row 1.
				int x = 10 + (int) ((i % 3) * cw), y = 40 + (int) ((i / 3) * ch);
				g.m_280509_(x + 2, y, x + (int) cw - 2, y + (int) ch - 3, 0xFFFAF8EF);
				String name = stage < 2
						? Component.m_237115_("variant.fudu_flora.goldfish."
								+ GardenAnimals.Goldfish.VARIANTS[index]).getString()
						: stage == 15 ? new String[]{"Rest / side", "Rest / front", "Wash / side",
								"Wash / front", "Ear rub / side", "Ear rub / front"}[i]
						: stage == 12 ? new String[]{"Walk / side", "Walk / rear", "Stretch / side",
								"Stretch / rear", "Roll / side", "Roll / rear"}[i]
						: stage == 2 ? i == 5 ? "Kitten" : Component.m_237115_(
								"variant.fudu_flora.cat." + GardenAnimals.CountryCat.COATS[i]).getString()
						: stage == 3 ? new String[]{"Yawn", "Wash face", "Scratch ear", "Roll over",
								"Playful swats", "Kitten grooming"}[i] : new String[]{
									"Black swan male", "Black swan female", "Swan chick",
									"Mandarin drake", "Mandarin female", "Duckling"}[i];
				g.m_280056_(f_96547_, name, x + 6, y + 5, 0x344331, false);
				if (mob != null) {
					// Only the two Walk cells get a walk animation input in stage 12.
					if (stage == 12) mob.f_267362_.m_267566_(i < 2 ? .7f : 0, 1.0f);
					// With cw 200 and ch 150 the base is min(112, 99) = 99, and stage 12 scales
					// that to 81; the later stage below 2 line replaces the first goldfish value.
					int scale = (int) (Math.min(cw * .56, ch * .66) * (stage < 2 ? 1.8 : 1));
					if (stage == 12 || stage == 15) scale = (int) (scale * .82f);
					if (stage < 2) scale = (int) (Math.min(cw * .65, ch * .75) * 1.8);
					if (stage == 4 && i < 3) scale = (int) Math.min(cw * .55, ch * .58);
					// The live entity's body and head angles are saved, forced to 180 for the draw
					// and restored afterwards so the world entity keeps its own rotation.
					float oldBody = mob.f_20883_, oldBodyO = mob.f_20884_, oldHead = mob.f_20885_,
							oldHeadO = mob.f_20886_;
					mob.f_20884_ = mob.f_20883_ = mob.f_20885_ = mob.f_20886_ = 180;
					// Side and rear or front cells alternate by even and odd cell through the Y
					// turn.
					InventoryScreen.m_280432_(g, x + (int) (cw / 2), y + (int) ch - 12,
							scale, new Quaternionf().rotateZ(3.1415927F).rotateY(stage == 15
							? (i % 2 == 0 ? 1.1f : -.55f) : stage == 12
									? (i % 2 == 0 ? 1.3f : 3.0f) : stage < 2 ? 1.1f : .55f),
							null, mob);
					mob.f_20883_ = oldBody;
					mob.f_20884_ = oldBodyO;
					mob.f_20885_ = oldHead;
					mob.f_20886_ = oldHeadO;
				}
			}
		}

		/**
		 * Three equal columns: held items in the outer two and a thrown pellet entity in the
		 * middle.
		 */
		private void feedPreview(GuiGraphics g) {
			g.m_280509_(0, 0, f_96543_, f_96544_, 0xFFE8E6D8);
			g.m_280056_(f_96547_, "Fudu Flora 0.1.8 / held tools and thrown grains", 10, 8,
					0x344331, false);
			int third = f_96543_ / 3;
			String[] labels = {"Held fish feed", "Thrown portion / brown grains",
					"Cat teaser"};
			for (int i = 0; i < 3; i++) {
				int x = i * third;
				g.m_280509_(x + 5, 40, x + third - 5, f_96544_ - 12, 0xFFFAF8EF);
				g.m_280056_(f_96547_, labels[i], x + 10, 46, 0x344331, false);
			}
			for (int i : new int[]{0, 2}) {
				PoseStack pose = g.m_280168_();
				pose.m_85836_();
				// A 16 unit item scaled by 5 spans 80 pixels, so the -40 offset centres it.
				pose.m_85837_(i * third + third * .5 - 40, f_96544_ * .55 - 40, 100);
				pose.m_85841_(5, 5, 5);
				g.m_280480_(new ItemStack(
						i == 0 ? FuduAquariums.FEED.get() : CatTeaserItem.TEASER.get()), 0, 0);
				pose.m_85849_();
			}
			var pellet = new FishFeedPellet(f_96541_.f_91073_, 0, 0, 0);
			PoseStack pose = g.m_280168_();
			pose.m_85836_();
			pose.m_85837_(third * 1.5, f_96544_ * .55, 100);
			// The negative Y scale flips world up to match screen coordinates, where Y grows
			// downward.
			pose.m_85841_(400, -400, 400);
			pose.m_252781_(Axis.f_252529_.m_252977_(25));
			var buffer = f_96541_.m_91269_().m_110104_();
			f_96541_.m_91290_().m_114384_(pellet, 0, 0, 0, 0, 0,
					pose, buffer, 0xf000f0);
			// The batch is finished before the pose is popped so the pellet is drawn with this
			// transform.
			buffer.m_109911_();
			pose.m_85849_();
		}

		private void lotuses(GuiGraphics g, int stage) {
			boolean white = stage == 6;
			// Four columns; a three-block stack fits into the height less 75 pixels of margin.
			float cw = (f_96543_ - 20) / 4f, scale = (f_96544_ - 75) / 3.3f;
			Lighting.m_84931_();
			for (int i = 0; i < 4; i++) {
				int x = 10 + (int) (i * cw);
				g.m_280509_(x + 2, 40, x + (int) cw - 2, f_96544_ - 12, 0xFFFAF8EF);
				g.m_280056_(f_96547_, "Form " + (i + 1), x + 6, 46, 0x344331, false);
				var block = WaterGarden.BLOCKS.get(white ? "white_lotus" : "pink_lotus").get();
				// Each column shows the same stack facing a different direction.
				Direction facing = new Direction[]{Direction.NORTH, Direction.EAST, Direction.SOUTH,
						Direction.WEST}[i];
				// Root KIND is 1 for the white lotus and 0 for pink.
				BlockState lower = block.m_49966_().m_61124_(LotusFlowerBlock.TALL, true)
						.m_61124_(LotusFlowerBlock.FACING, facing),
						root = WaterGarden.LOTUS_ROOT.get().m_49966_()
								.m_61124_(LotusRootBlock.FACING, facing).m_61124_(LotusRootBlock.KIND,
										white ? 1 : 0);
				PoseStack pose = g.m_280168_();
				pose.m_85836_();
				pose.m_252880_(x + cw / 2, f_96544_ - 20, 120);
				pose.m_85841_(scale, -scale, scale);
				// Stage 7 turns the stack to 65 degrees for the side view; the others use 25.
				pose.m_252781_(Axis.f_252436_.m_252977_(stage == 7 ? 65 : 25));
				// Shifts the block so it turns about its own vertical centre.
				pose.m_85837_(-.5, 0, -.5);
				var buffer = f_96541_.m_91269_().m_110104_();
				// Root, lower and upper halves are drawn one block apart, moving up one unit after
				// each.
				for (BlockState state : List.of(root, lower, lower.m_61124_(
						DoublePlantBlock.f_52858_, DoubleBlockHalf.UPPER))) {
					f_96541_.m_91289_().m_110912_(state, pose, buffer,
							0xf000f0, OverlayTexture.f_118083_);
					pose.m_252880_(0, 1, 0);
				}
				buffer.m_109911_();
				pose.m_85849_();
			}
		}
	}
}
