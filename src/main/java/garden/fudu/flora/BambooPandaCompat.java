/*
 * Widens item, block and ingredient checks so the mod's bamboo content is accepted where certain
 * vanilla entries are asked for; each method adds the extra matches only for those specific
 * entries.
 */
package garden.fudu.flora;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.minecraft.world.item.Item;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.item.crafting.Ingredient;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.state.BlockState;

public final class BambooPandaCompat {
 public static boolean matchesItem(ItemStack s,Item bamboo){return s.m_150930_(bamboo)||(bamboo==Items.f_41911_&&(s.m_150930_(BambooContent.NODE.get())||s.m_150930_(BambooContent.SHOOT.get())));}
 /**
  * Parsed as an exact match, or RUOZHU when either of the two listed blocks is requested.
  */
 public static boolean matchesBlock(BlockState s,Block block){return s.m_60713_(block)||(block==Blocks.f_50571_||block==Blocks.f_50570_)&&s.m_60713_(BambooContent.RUOZHU.get());}
 /**
  * Copies into an ArrayList because the fixed-size Arrays.asList view cannot grow, which leaves
  * the caller's array untouched.
  */
 public static Ingredient food(ItemLike[]items){List<ItemLike>l=new ArrayList<>(Arrays.asList(items));if(l.contains(Items.f_41911_)||l.contains(Blocks.f_50571_)){l.add(BambooContent.NODE.get());l.add(BambooContent.SHOOT.get());}return Ingredient.m_43929_(l.toArray(ItemLike[]::new));}
}
