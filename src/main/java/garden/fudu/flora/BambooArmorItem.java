/*
 * Armor piece built on the shared bamboo material for whichever slot type the constructor
 * receives; client-side setup is handed to BambooArmorClient.
 */
package garden.fudu.flora;

import java.util.function.Consumer;

import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.item.ArmorItem;
import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraftforge.client.extensions.common.IClientItemExtensions;

public final class BambooArmorItem extends ArmorItem {
 public BambooArmorItem(ArmorItem.Type type){super(BambooContent.MATERIAL,type,new Item.Properties());}
 /**
  * Slot and layer are ignored, so every piece of this armor renders from the same lamellar texture
  * sheet.
  */
 public String getArmorTexture(ItemStack stack,Entity entity,EquipmentSlot slot,String type){return "fudu_flora:textures/models/armor/bamboo_lamellar.png";}
 public void initializeClient(Consumer<IClientItemExtensions>c){BambooArmorClient.initialize(c);}
}
