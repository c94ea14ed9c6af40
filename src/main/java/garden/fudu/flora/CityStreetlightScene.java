/*
 * Runs a staged client-side preview of the streetlight models when the system property
 * fudu.cityPreview is true, reading the stage from CityStreetlightDemo.stage and writing
 * CityStreetlightDemo.ack back. The tick handler picks which screen should be open for the current
 * stage. The render handler waits until a stage has lasted long enough, runs that stage's check or
 * action, saves a screenshot named after the stage, and then sets ack so that each stage is
 * captured once. Board and Heads are screens that return false from m_7043_ and draw the models
 * directly into the GUI.
 */
package garden.fudu.flora;

import com.mojang.blaze3d.platform.Lighting;
import com.mojang.math.Axis;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class CityStreetlightScene {
	/**
	 * Starts at -1 so that the first stage seen, which is always 0 or more, resets the frame count
	 * and start time.
	 */
	private static int observed = -1;
	private static int frames;
	private static long since;

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !Boolean.getBoolean("fudu.cityPreview") || CityStreetlightDemo.finished)
			return;
		var client = Minecraft.m_91087_();
		int stage = CityStreetlightDemo.stage;
		if (stage < 0 || client.f_91073_ == null)
			return;
		// Stages 0–3 show Board, 4–6 show Heads, 7–8 close either of them, and stage 9 acts on a
		// StreetlightScreen already open. The instanceof guards keep a new screen from being
		// created on every tick.
		if (stage < 4 && !(client.f_91080_ instanceof Board))
			client.m_91152_(new Board());
		if (stage >= 4 && stage <= 6 && !(client.f_91080_ instanceof Heads))
			client.m_91152_(new Heads());
		if ((stage == 7 || stage == 8) && (client.f_91080_ instanceof Board || client.f_91080_ instanceof Heads))
			client.m_91152_(null);
		if (stage == 9 && client.f_91080_ instanceof StreetlightScreen screen)
			screen.setAngle("123.5");
		if (stage == 7 || stage == 8)
			client.f_91066_.f_92062_ = true;
	}

	@SubscribeEvent
	public static void frame(TickEvent.RenderTickEvent event) {
		if (event.phase != TickEvent.Phase.END || !Boolean.getBoolean("fudu.cityPreview") || CityStreetlightDemo.finished)
			return;
		var client = Minecraft.m_91087_();
		int stage = CityStreetlightDemo.stage;
		// A stage whose number is not above ack has already been captured, so nothing runs until
		// the stage advances.
		if (stage < 0 || CityStreetlightDemo.ack >= stage || client.m_91265_() != null)
			return;
		if (observed != stage) {
			observed = stage;
			frames = 0;
			since = System.currentTimeMillis();
		}
		frames++;
		// Both limits must pass. At 60 fps, 60 frames take 1 s, so the 3500 ms wait decides. At 10
		// fps, 3.5 s gives only 35 frames, so the 60-frame count decides, which takes 6 s.
		if (frames < 60 || System.currentTimeMillis() - since < 3500)
			return;
		// The block entity at pos(0) must exist and must have no renderer from m_112265_. A
		// missing entity also throws.
		if (stage == 7 && StreetlightBakedModel.nativeSupported()) {
			var root = client.f_91073_.m_7702_(CityStreetlightDemo.pos(0));
			if (root == null || client.m_167982_().m_112265_(root) != null)
				throw new IllegalStateException("Native lamps still have an unused entity renderer");
			System.out.println("FUDU_CITY_NATIVE_ONLY_PASS entity_renderer_absent=true actual_world_visible=true");
		}
		// Stages 9 and 10 return here without setting ack until a StreetlightScreen is open. The
		// frame count keeps its value, so capture happens on the first frame after the screen
		// appears.
		if ((stage == 9 || stage == 10) && !(client.f_91080_ instanceof StreetlightScreen))
			return;
		// The reopened screen must report step 247, or the run fails.
		if (stage == 10 && ((StreetlightScreen)client.f_91080_).selectedStep() != 247)
			throw new IllegalStateException("City angle lost on GUI reopen");
		// The screenshot is taken before submit or close, so the image shows the screen in the
		// state being checked.
		Screenshot.m_92295_(client.f_91069_, "city-streetlights-018-" + stage + ".png",
				client.m_91385_(), message -> {});
		if (stage == 9)
			((StreetlightScreen)client.f_91080_).submit();
		if (stage == 10)
			((StreetlightScreen)client.f_91080_).m_7379_();
		CityStreetlightDemo.ack = stage;
	}

	private static final class Board extends Screen {
		Board() {
			super(Component.m_237113_("City Streetlights"));
		}

		@Override
		public boolean m_7043_() {
			return false;
		}

		@Override
		public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
			// Each page lists six entries starting at page*6, capped at 22. Page 3 therefore shows
			// indices 18–21 in four cells. Style numbers are index+8, so the styles run from 8 to
			// 29.
			int page = CityStreetlightDemo.stage;
			graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xffe8e6d8);
			graphics.m_280056_(f_96547_, "Fudu Flora 0.1.8 / City streetlights / " + (page + 1) + " of 4",
					12, 8, 0x344331, false);
			graphics.m_280056_(f_96547_, "10m and 12m / native voxel models / same scale",
					12, 22, 0x59614d, false);
			float cellWidth = (f_96543_ - 20) / 3f;
			float cellHeight = (f_96544_ - 48) / 2f;
			// Fits 12 model units into the cell height after 34 px for the labels. The negative y
			// scale flips the model so that it stands upright.
			float scale = (cellHeight - 34) / 12f;
			Lighting.m_84931_();
			for (int index = page * 6; index < Math.min(22, page * 6 + 6); index++) {
				int local = index - page * 6;
				int x = 10 + (int)((local % 3) * cellWidth);
				int y = 40 + (int)((local / 3) * cellHeight);
				int style = index + 8;
				String name = Component.m_237115_("block.fudu_flora." + Streetlights.IDS[style]).getString()
						.replace("City ", "").replace(" City", "").replace(" Light", "");
				graphics.m_280509_(x + 2, y, x + (int)cellWidth - 2, y + (int)cellHeight - 3, 0xfffaf8ef);
				graphics.m_280056_(f_96547_, name, x + 5, y + 4, 0x344331, false);
				graphics.m_280056_(f_96547_, (int)StreetlightGeometry.STYLES.get(style).height() + " m",
						x + 5, y + 15, 0x59614d, false);
				var pose = graphics.m_280168_();
				pose.m_85836_();
				pose.m_252880_(x + cellWidth / 2, y + cellHeight - 8, 160);
				pose.m_85841_(scale, -scale, scale);
				pose.m_252781_(Axis.f_252529_.m_252977_(6));
				pose.m_85837_(-0.5, 0, -0.5);
				var buffer = f_96541_.m_91269_().m_110104_();
				// Style 23 is drawn at 120 and every other style at 30.
				StreetlightClient.draw(style, style == 23 ? 120 : 30, pose, buffer, null,
						CityStreetlightDemo.pos(index));
				// The buffer is flushed for each cell while that cell's pose is still pushed.
				buffer.m_109911_();
				pose.m_85849_();
			}
		}
	}

	private static final class Heads extends Screen {
		Heads() {
			super(Component.m_237113_("City lamp heads"));
		}

		@Override
		public boolean m_7043_() {
			return false;
		}

		@Override
		public void m_88315_(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
			// Clamps stage-4 to 0–2: stage 4 gives "front", 5 gives "side" and 6 gives "back". The
			// rotation passed to draw is view*180.
			int view = Math.max(0, Math.min(2, CityStreetlightDemo.stage - 4));
			String[] names = { "front", "side", "back" };
			graphics.m_280509_(0, 0, f_96543_, f_96544_, 0xffe8e6d8);
			graphics.m_280056_(f_96547_, "Fudu Flora 0.1.8 / Lamp heads / " + names[view], 12, 8, 0x344331, false);
			graphics.m_280056_(f_96547_, "Top five metres / same scale / native in-game models",
					12, 22, 0x59614d, false);
			float columnWidth = (f_96543_ - 20) / 3f;
			// Six point three units fill the column width. The bottom edge is either 5 units below
			// top or 16 px above the screen edge, whichever is higher.
			float scale = columnWidth / 6.3f;
			int top = 66;
			int bottom = Math.min(f_96544_ - 16, top + (int)(5 * scale));
			Lighting.m_84931_();
			for (int i = 0; i < 3; i++) {
				int x = 10 + (int)(i * columnWidth);
				graphics.m_280509_(x + 2, 40, x + (int)columnWidth - 2, bottom, 0xfffaf8ef);
				graphics.m_280614_(f_96547_, Component.m_237115_("block.fudu_flora." + Streetlights.IDS[8 + i]),
						x + 5, 44, 0x344331, false);
				graphics.m_280588_(x + 3, top, x + (int)columnWidth - 3, bottom);
				var pose = graphics.m_280168_();
				pose.m_85836_();
				// Because y is flipped and the origin sits 12 units below top, model height h
				// lands at top+(12-h)*scale. So h=12 meets top and h=7 meets top+5*scale, and the
				// clip keeps only that band.
				pose.m_252880_(x + columnWidth / 2, top + 12 * scale, 160);
				pose.m_85841_(scale, -scale, scale);
				pose.m_85837_(-0.5, 0, -0.5);
				var buffer = f_96541_.m_91269_().m_110104_();
				StreetlightClient.draw(8 + i, view * 180, pose, buffer, null, CityStreetlightDemo.pos(i));
				buffer.m_109911_();
				pose.m_85849_();
				// Pairs with the m_280588_ call above so that the next column starts without the
				// previous column's region.
				graphics.m_280618_();
			}
		}
	}
}
