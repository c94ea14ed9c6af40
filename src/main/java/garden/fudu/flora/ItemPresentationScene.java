/*
 * Captures client screenshots for each stage of ItemPresentationDemo and writes ack back so the
 * server can move to the next stage. On every render tick end it closes any pause screen and waits
 * until a stage is pending and the client is ready. It then sets up the view once per stage:
 * creative-inventory screens in two locales for stages 0 to 3, and the world view with the
 * original language restored for later stages. After four seconds it saves a screenshot. Any
 * failure is rethrown as IllegalStateException.
 */
package garden.fudu.flora;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.List;

import net.minecraft.client.CameraType;
import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.inventory.CreativeModeInventoryScreen;
import net.minecraft.client.resources.language.ClientLanguage;
import net.minecraft.locale.Language;
import net.minecraft.world.item.CreativeModeTab;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.client.gui.CreativeTabsScreenPage;
import net.minecraftforge.event.TickEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;

@Mod.EventBusSubscriber(modid = "fudu_flora", value = Dist.CLIENT)
public final class ItemPresentationScene {
    /**
     * observed marks the stage whose view is already set up, and since marks when that happened.
     * original holds the language in use before any switch, read only once so later stages can
     * restore it.
     */
    private static int observed=-1; private static long since; private static Language original;
    @SubscribeEvent public static void frame(TickEvent.RenderTickEvent event) {
        if (!Boolean.getBoolean("fudu.itemPresentation") || event.phase != TickEvent.Phase.END || ItemPresentationDemo.finished) return;
        Minecraft mc=Minecraft.m_91087_(); if (mc.f_91074_!=null && mc.f_91080_ instanceof PauseScreen) mc.m_91152_(null);
        int s=ItemPresentationDemo.stage; if (s<0 || mc.f_91074_==null || mc.f_91073_==null || mc.m_91265_()!=null || mc.f_91072_==null || !mc.f_91072_.m_105290_() || ItemPresentationDemo.ack>=s) return;
        try {
            // Stage 8 is the only third-person shot and every other stage is first person.
            // ItemPresentationAudit.validate runs only on the first stage change, together with
            // saving original.
            if (observed!=s){observed=s;since=System.currentTimeMillis();mc.f_91066_.m_92157_(s==8?CameraType.THIRD_PERSON_FRONT:CameraType.FIRST_PERSON);mc.f_91066_.f_92062_=false;if(original==null){original=Language.m_128107_();ItemPresentationAudit.validate();}
                if(s<4)inventory(mc,s); else {mc.m_91152_(null);Language.m_128114_(original);}}
            // Give the scene time to settle before capturing.
            if(System.currentTimeMillis()-since<4000)return;
            // The file name carries the stage number, so each stage writes its own image. Setting
            // ack afterwards lets the server advance on its next tick.
            Screenshot.m_92295_(mc.f_91069_,"item-presentation-020-"+s+".png",mc.m_91385_(),m->{});
            ItemPresentationDemo.ack=s; System.out.println("FUDU_ITEM_PRESENTATION_CAPTURE stage="+s);
        } catch (Exception ex){ throw new IllegalStateException("Item presentation preview failed",ex); }
    }
    private static void inventory(Minecraft mc,int s) throws Exception {
        // Stages 0 and 1 use zh_cn and stages 2 and 3 use en_us; en_us is also listed first in the
        // language load.
        String code=s<2?"zh_cn":"en_us";
        Language.m_128114_(ClientLanguage.m_264420_(mc.m_91098_(),List.of("en_us",code),false));
        CreativeModeInventoryScreen screen=new CreativeModeInventoryScreen(mc.f_91074_,mc.f_91074_.f_108617_.m_247016_(),false);
        mc.m_91152_(screen );
        CreativeModeTab tab=GardenCreativeTabs.TABS.get(GardenCreativeTabs.Category.BUILDING).get();
        // Switch to the tab page holding the building tab, then select the tab through its private selector.
        for(Field f:CreativeModeInventoryScreen.class.getDeclaredFields())if(f.getGenericType().getTypeName().contains("CreativeTabsScreenPage")&&f.getType()==java.util.List.class){f.setAccessible(true);for(Object pageAny:(java.util.List<?>)f.get(screen)){var cp=(CreativeTabsScreenPage)pageAny;if(cp.getVisibleTabs().contains(tab)){screen.setCurrentPage(cp);break;}}}
        // The first declared void method taking a single CreativeModeTab, in reflection order, is
        // invoked to select the building tab.
        for(Method mth:CreativeModeInventoryScreen.class.getDeclaredMethods())if(mth.getParameterCount()==1&&mth.getParameterTypes()[0]==CreativeModeTab.class&&mth.getReturnType()==void.class){mth.setAccessible(true);mth.invoke(screen,tab);break;}
        CreativeModeInventoryScreen.ItemPickerMenu menu=(CreativeModeInventoryScreen.ItemPickerMenu)(Object)screen.m_6262_();
        // On odd stages, scroll so the controller's row is in view.
        if(s%2==1){int rows=(tab.m_260957_().size()+8)/9-5;int at=0;for(var it:tab.m_260957_()){if(it.m_150930_(SmartGlass.CONTROL_ITEM.get()))break;at++;}
            // rows is the number of rows past the five visible ones, and at is the controller's
            // index. With 60 items rows is (68/9)-5 = 2; an index of 40 gives max(0, 4-3) = 1, so
            // the scroll is 1/2.
            menu.m_98642_(rows<=0?0:(float)Math.min(rows,Math.max(0,at/9-3))/rows);}
        // Slots 0 to 44 are the five visible rows of nine. Only odd, scrolled stages require the
        // controller to be among them; even stages just report it.
        boolean seen=false;for(int i=0;i<45;i++)if(menu.m_38853_(i).m_7993_().m_150930_(SmartGlass.CONTROL_ITEM.get()))seen=true;
        if(s%2==1&&!seen)throw new IllegalStateException("Controller not visible in scrolled native inventory");
        System.out.println("FUDU_ITEM_PRESENTATION_INVENTORY locale="+code+" title="+tab.m_40786_().getString()+" controller_visible="+seen);
    }
}
