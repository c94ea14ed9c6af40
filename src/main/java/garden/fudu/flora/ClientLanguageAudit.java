/*
 * When the system property fudu.languageTest is true, a client tick handler audits four locales,
 * one after another, keeping its progress in static fields between ticks. It first round-trips a
 * RoadNetwork.Result through a byte buffer and checks that the message keeps its translation key
 * and a nested Component argument. For each locale it installs a language with an en_us fallback
 * and checks every key of the mod's json against it. It then lays out the road and paving panels
 * at three sizes and checks that every button and the road panel's message stay on screen. Fifteen
 * ticks later it saves a screenshot. Any exception restores the language, writes a FAIL result and
 * calls m_91395_.
 */
package garden.fudu.flora;

import com.google.gson.JsonParser;

import io.netty.buffer.Unpooled;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.locale.Language;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.FriendlyByteBuf;
import net.minecraft.network.chat.Component;
import net.minecraft.network.chat.contents.TranslatableContents;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class ClientLanguageAudit {
	private static final String[] LOCALES = { "zh_cn", "en_us", "zh_tw", "de_de" };
	private static int frame;
	private static int index;
	private static Language original;
	private static Component wire;
	private static final List<String> results = new ArrayList<>();

	@SubscribeEvent
	public static void tick(TickEvent.ClientTickEvent event) {
		if (!Boolean.getBoolean("fudu.languageTest") || event.phase != TickEvent.Phase.END)
			return;
		var mc = Minecraft.m_91087_();
		// Once index reaches LOCALES.length the audit is finished, and every later tick returns
		// here.
		if (mc.m_91265_() != null || mc.f_91080_ == null || index == LOCALES.length)
			return;
		try {
			// A null original also marks that the wire round trip has not run yet, so it runs on
			// the first active tick only.
			if (original == null) {
				original = Language.m_128107_();
				var buffer = new FriendlyByteBuf(Unpooled.buffer());
				try {
					new RoadNetwork.Result(new CompoundTag(), RoadText.t(
							"error.container", Component.m_237115_("block.minecraft.chest")
					)).write(buffer);
					wire = RoadNetwork.Result.read(buffer).message();
					if (!(wire.m_214077_() instanceof TranslatableContents contents)
							|| !contents.m_237508_().equals("road.fudu_flora.error.container")
							|| !(contents.m_237523_()[0] instanceof Component))
						throw new IllegalStateException("Server translations flattened");
				} finally {
					// Released in finally, so the buffer is freed even when the check throws.
					buffer.release();
				}
			}
			if (frame == 0) {
				var locale = LOCALES[index];
				// Passes en_us first and the locale second. Only zh_cn is compared with its own
				// json; en_us, zh_tw and de_de are all checked against en_us.json.
				var fallback = ClientLanguage.m_264420_(mc.m_91098_(), List.of("en_us", locale), false);
				Language.m_128114_(fallback);
				var path = "lang/" + (locale.equals("zh_cn") ? "zh_cn" : "en_us") + ".json";
				var source = new ResourceLocation("fudu_flora", path);
				int keys = 0;
				// If the resource is absent, orElseThrow throws, and the catch below records the
				// failure.
				try (var reader = mc.m_91098_().m_213713_(source).orElseThrow().m_215508_()) {
					for (var entry : JsonParser.parseReader(reader).getAsJsonObject().entrySet()) {
						if (!fallback.m_6834_(entry.getKey()).equals(entry.getValue().getAsString()))
							throw new IllegalStateException("Wrong fallback: " + locale + " / " + entry.getKey());
						keys++;
					}
				}
				var state = new CompoundTag();
				RoadTool.edges(state, List.of(new Vec3(0, 80, 0)),
						List.of(new Vec3(4, 80, 0), new Vec3(4, 82, 8)));
				for (var size : new int[][] {{320, 240}, {427, 240}, {640, 360}}) {
					var panel = new RoadClient.Panel(state, wire);
					panel.m_6575_(mc, size[0], size[1]);
					for (var child : panel.m_6702_()) {
						if (child instanceof Button button) {
							// The label must fit within the button width minus 8 px. Each button
							// must also lie fully inside the given size.
							if (mc.f_91062_.m_92852_(button.m_6035_()) > button.m_5711_() - 8)
								throw new IllegalStateException("Button overflow: " + locale
										+ " / " + button.m_6035_().getString());
							if (button.m_252754_() < 0 || button.m_252907_() < 0
									|| button.m_252754_() + button.m_5711_() > size[0]
									|| button.m_252907_() + button.m_93694_() > size[1])
								throw new IllegalStateException("Button outside screen: " + locale);
						}
					}
					if (panel.messageBottom() > size[1] - 2)
						throw new IllegalStateException("Feedback outside screen: " + locale + " / "
								+ Arrays.toString(size) + " bottom=" + panel.messageBottom());
					// Form values 0–3 are each laid out with text built from PavingTool.MAX_SIDE
					// and LIMIT.
					for (int pavingForm = 0; pavingForm < 4; pavingForm++) {
						var pavingState = new CompoundTag();
						pavingState.m_128405_("Form", pavingForm);
						var pavingPanel = new PavingClient.Panel(pavingState,
								PavingTool.text("selected", PavingTool.MAX_SIDE, PavingTool.MAX_SIDE, PavingTool.LIMIT));
						pavingPanel.m_6575_(mc, size[0], size[1]);
						for (var child : pavingPanel.m_6702_()) {
							if (child instanceof Button button && (mc.f_91062_.m_92852_(button.m_6035_())
									> button.m_5711_() - 8 || button.m_252754_() < 0 || button.m_252907_() < 0
									|| button.m_252754_() + button.m_5711_() > size[0]
									|| button.m_252907_() + button.m_93694_() > size[1]))
								throw new IllegalStateException("Paving panel layout overflow " + locale);
						}
					}
				}
				// Opens a real road panel so that the screenshot taken on a later tick shows this
				// locale.
				mc.m_91152_(new RoadClient.Panel(state, wire));
				results.add(locale + ": keys=" + keys + ", wire=" + wire.getString()
						+ ", layouts=320x240,427x240,640x360 PASS");
			}
			// The checks run on the tick where frame is 0. The counter then reaches 15 on the
			// fifteenth tick, counting that tick, and the screenshot is taken then.
			if (++frame == 15) {
				var directory = Path.of("language-audit");
				Files.createDirectories(directory);
				// The image is closed by try-with-resources once it has been written.
				try (var image = Screenshot.m_92279_(mc.m_91385_())) {
					image.m_85066_(directory.resolve(LOCALES[index] + ".png"));
				}
				frame = 0;
				if (++index == LOCALES.length) {
					// Puts back the language captured before the audit.
					Language.m_128114_(original);
					Files.writeString(Path.of("language-audit-result.txt"),
							String.join("\n", results) + "\nfailures=0\n");
					System.out.println("FUDU_LANGUAGE_AUDIT_PASS locales=4 fallback=true nested_wire_components=true layouts=12 screenshots=4");
					mc.m_91395_();
				}
			}
		} catch (Exception exception) {
			if (original != null)
				Language.m_128114_(original);
			try {
				Files.writeString(Path.of("language-audit-result.txt"),
						"FAIL " + exception + "\n");
			} catch (Exception ignored) {}
			exception.printStackTrace();
			mc.m_91395_();
		}
	}
}
