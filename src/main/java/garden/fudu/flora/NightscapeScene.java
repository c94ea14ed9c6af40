/*
 * Captures client screenshots for a staged nightscape demo when the fudu.nightscapePreview system
 * property is set. On each finished render frame it waits for a NightscapeDemo stage that is
 * neither acknowledged nor captured. It hides the HUD, lets the stage settle for seven seconds,
 * and at stage 1 may check shader material ids through Iris by reflection. It then saves a
 * screenshot and hands a check to the integrated server thread, which acknowledges the stage.
 */
package garden.fudu.flora;

import it.unimi.dsi.fastutil.objects.Object2IntMap;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.block.state.properties.BlockStateProperties;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class NightscapeScene {
    /**
     * observed is the stage whose settle timer is running, and requested is the last stage
     * captured; both start at -1, before any stage.
     */
    private static int observed = -1, requested = -1;
    private static long since;

    @SubscribeEvent public static void frame(TickEvent.RenderTickEvent event) {
        if (!Boolean.getBoolean("fudu.nightscapePreview") || event.phase != TickEvent.Phase.END || NightscapeDemo.finished
                || Boolean.getBoolean("fudu.nightscapeReload")) return;
        Minecraft mc = Minecraft.m_91087_();
        int stage = NightscapeDemo.stage;
        // Frames are skipped while loading or with a screen open, so neither appears in captures.
        if (stage < 0 || mc.f_91073_ == null || mc.f_91074_ == null || mc.m_91265_() != null || mc.f_91080_ != null
                || NightscapeDemo.ack >= stage || requested == stage) return;
        mc.f_91066_.f_92062_ = true;
        // wait for the stage to settle before capturing it
        if (observed != stage) { observed = stage; since = System.currentTimeMillis(); }
        // A stage first seen at time t is captured on the first frame at or after t + 7000 ms.
        if (System.currentTimeMillis() - since < 7000L) return;
        // verify through Iris that every lit fixture state maps to its expected shader material id
        if (stage == 1 && Boolean.getBoolean("fudu.streetlightShaderTest")) try {
            Class<?> settings = Class.forName("net.irisshaders.iris.shaderpack.materialmap.WorldRenderingSettings");
            Object instance = settings.getField("INSTANCE").get(null);
            Object2IntMap<?> ids = (Object2IntMap<?>) settings.getMethod("getBlockStateIds").invoke(instance);
            int checked = 0;
            for (RegistryObject<Block> entry : NightscapeLights.LIGHTS.values()) {
                NightscapeLights.Fixture fixture = (NightscapeLights.Fixture) entry.get();
                // Any color other than warm_white is expected to map to 10412.
                int expected = fixture.color.equals("warm_white") ? 21000 : 10412;
                // Only lit states are checked, across every combination of the other properties.
                for (BlockState state : fixture.m_49965_().m_61056_()) if (state.m_61143_(BlockStateProperties.f_61443_)) {
                    if (ids.getInt(state) != expected) throw new IllegalStateException("Wrong nightscape shader material " + state);
                    checked++;
                }
            }
            System.out.println("FUDU_NIGHTSCAPE_SHADER_PASS material_states=" + checked
                    + " warm_white=21000 warm_yellow=10412");
        } catch (ReflectiveOperationException ex) { throw new RuntimeException(ex); }
        Screenshot.m_92295_(mc.f_91069_, "nightscape-019-" + stage + ".png", mc.m_91385_(), message -> {});
        // Set before the server task runs, so later frames skip this stage even before ack catches
        // up.
        requested = stage;
        // The check runs on the server thread with 0 for stage 0, 1 for stage 4 and 10 otherwise,
        // and ack is set only after it returns.
        mc.m_91092_().execute(() -> { NightscapeDemo.check(mc.m_91092_().m_129783_(), stage == 0 ? 0 : stage == 4 ? 1 : 10); NightscapeDemo.ack = stage; });
        System.out.println("FUDU_NIGHTSCAPE_CAPTURE stage=" + stage);
    }
}
