/*
 * Works out which cut flower a garden block yields and harvests it: water-garden and expansion
 * blocks are delegated to their own classes, while this mod's shrubs, potted plants, flowering
 * leaves and flower blocks are mapped here by block type or registry path. Shearing a block calls
 * flowerFor first as a cheap test and then harvest, which recomputes the flower, switches the
 * block to its non-flowering form and returns what should drop.
 */
package garden.fudu.flora;

import java.util.Map;

import net.minecraft.core.BlockPos;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.FlowerPotBlock;
import net.minecraft.world.level.block.LeavesBlock;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.gameevent.GameEvent;
import net.minecraftforge.event.entity.player.PlayerInteractEvent;
import net.minecraftforge.eventbus.api.SubscribeEvent;
import net.minecraftforge.fml.common.Mod;
import net.minecraftforge.registries.ForgeRegistries;
import net.minecraftforge.registries.RegistryObject;

@Mod.EventBusSubscriber(modid="fudu_flora")
public final class GardenHarvest{
/**
 * Sources are tried in a fixed order and the first non-empty stack wins, so pond flowers and
 * expansion blocks never reach the path-based lookups below.
 */
public static ItemStack flowerFor(BlockState state){ItemStack pond=WaterGarden.flower(state);if(!pond.m_41619_())return pond;
ItemStack expanded=GardenExpansion.flowerFor(state);if(!expanded.m_41619_())return expanded;
// Blocks outside the fudu_flora namespace, or with no registry key, yield nothing.
ResourceLocation id=ForgeRegistries.BLOCKS.getKey(state.m_60734_());if(id==null||!id.m_135827_().equals("fudu_flora"))return ItemStack.f_41583_;String path=id.m_135815_();
// An immature shrub yields nothing. The species is the path with both markers removed, for example
// potted_rose_shrub becomes rose.
if(state.m_60734_() instanceof GardenShrubBlock||state.m_60734_() instanceof GardenShrubPotBlock){if(!state.m_61143_(GardenShrubBlock.MATURE))return ItemStack.f_41583_;
String species=path.replace("potted_","").replace("_shrub","");return new ItemStack(FuduFlora.CUT_FLOWERS.get(species).get());}
for(Map.Entry<String,RegistryObject<Block>> entry:FuduFlora.FLOWERING_LEAVES.entrySet()){if(state.m_60713_(entry.getValue().get()))return new ItemStack(FuduFlora.CUT_FLOWERS.get(entry.getKey()).get());}
if(state.m_60713_(FuduFlora.PLANTS.get("flamboyant").leaves().get()))return new ItemStack(FuduFlora.CUT_FLOWERS.get("flamboyant").get());
// Plain flowers drop the item registered under the same path as the flower, whether planted or in
// a pot.
for(String flower:FuduFlora.FLOWER_SPECIES){if(path.equals(flower)||path.equals("potted_"+flower))return new ItemStack(ForgeRegistries.ITEMS.getValue(new ResourceLocation("fudu_flora",flower)));}
return ItemStack.f_41583_;}

/**
 * Lotus flowers are un-bloomed at their root position rather than at the clicked block.
 */
public static ItemStack harvest(Level level,BlockPos pos){ItemStack waterFlower=WaterGarden.flower(level.m_8055_(pos));
if(!waterFlower.m_41619_()){BlockState s=level.m_8055_(pos);if(s.m_60734_() instanceof LotusFlowerBlock lotus)lotus.bloom(level,lotus.root(s,pos),false);else level.m_46597_(pos,s.m_61124_(PondFlowerBlock.BLOOM,false));return waterFlower;}
if(GardenExpansion.handles(level.m_8055_(pos)))return GardenExpansion.harvest(level,pos);
// A block with no flower is left unchanged and the empty stack is returned.
BlockState state=level.m_8055_(pos);ItemStack flower=flowerFor(state);if(flower.m_41619_())return flower;
// Mature shrubs stay in place and only lose their MATURE flag.
if(state.m_60734_() instanceof GardenShrubBlock||state.m_60734_() instanceof GardenShrubPotBlock) level.m_46597_(pos,state.m_61124_(GardenShrubBlock.MATURE,false));
else if(state.m_60734_() instanceof FlowerPotBlock){String species=ForgeRegistries.BLOCKS.getKey(state.m_60734_()).m_135815_().replace("potted_","");level.m_46597_(pos,FuduFlora.POTTED.get(species+"_nonflowering").get().m_49966_());}
else if(state.m_60734_() instanceof LeavesBlock){Block replacement=state.m_60713_(FuduFlora.PLANTS.get("flamboyant").leaves().get())?FuduFlora.FLAMBOYANT_PLAIN_LEAVES.get():GardenExpansion.plainLeaves(state);level.m_46597_(pos,replacement.m_152465_(state));}
else{String species=ForgeRegistries.BLOCKS.getKey(state.m_60734_()).m_135815_();if(!GardenBloom.change(level,pos,species,false))return ItemStack.f_41583_;}
// If GardenBloom.change refuses the change, the empty stack above is returned, so nothing drops
// for a block that did not change.
return flower;}

@SubscribeEvent public static void useShears(PlayerInteractEvent.RightClickBlock event){Player player=event.getEntity();Level level=event.getLevel();BlockPos pos=event.getPos();
// Does nothing for any other held item, a spectator, a player denied the position, or a block that
// yields no flower, so normal use still runs.
if(!event.getItemStack().m_150930_(Items.f_42574_)||player.m_5833_()||!player.m_36326_()||!level.m_7966_(player,pos)||!player.m_36204_(pos,event.getFace(),event.getItemStack())||flowerFor(level.m_8055_(pos)).m_41619_())return;
// The event is cancelled on both sides, but only the server changes the block, so the client does
// not act on its own.
event.setCanceled(true);event.setCancellationResult(InteractionResult.m_19078_(level.f_46443_));if(level.f_46443_)return;ItemStack flower=harvest(level,pos);if(flower.m_41619_())return;
// The tool is damaged only when the player lacks that ability flag, and it breaks against the hand
// that used it.
Block.m_49840_(level,pos,flower);if(!player.m_150110_().f_35937_)event.getItemStack().m_41622_(1,player,p->p.m_21190_(event.getHand()));level.m_5594_(null,pos,SoundEvents.f_12344_,SoundSource.BLOCKS,1,1);level.m_142346_(player,GameEvent.f_157792_,pos);}}
