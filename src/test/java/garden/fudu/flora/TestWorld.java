package garden.fudu.flora;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.GameType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraftforge.api.distmarker.Dist;
import net.minecraftforge.fml.loading.Launcher;

/** A started server with the mod loaded, and the player's actions as the game performs them. */
final class TestWorld {
    final MinecraftServer server;
    final ServerLevel level;
    final ServerPlayer player;

    TestWorld() {
        Launcher.load(Dist.DEDICATED_SERVER);
        server = Launcher.startServer(1L);
        level = server.m_129783_();
        player = server.m_6846_().m_11314_().get(0);
    }

    TestWorld creative() {
        player.m_143403_(GameType.CREATIVE);
        return this;
    }

    BlockState state(BlockPos pos) { return level.m_8055_(pos); }

    void set(BlockPos pos, BlockState state) { level.m_7731_(pos, state, 3); }

    private static BlockHitResult hit(BlockPos pos, Direction face) {
        Vec3 at = Vec3.m_82512_(pos).m_82520_(face.m_122429_() * 0.5, face.m_122430_() * 0.5, face.m_122431_() * 0.5);
        return new BlockHitResult(at, face, pos, false);
    }

    /** The player right-clicks a face of the block at pos holding the stack, as the game handles it. */
    InteractionResult rightClick(ItemStack stack, BlockPos pos, Direction face) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return player.f_8941_.useItemOn(player, level, stack, InteractionHand.MAIN_HAND, hit(pos, face));
    }

    /** The player right-clicks into the air holding the stack. */
    InteractionResult rightClickAir(ItemStack stack) {
        player.m_21008_(InteractionHand.MAIN_HAND, stack);
        return player.f_8941_.useItem(player, level, stack, InteractionHand.MAIN_HAND);
    }

    /** The player breaks the block at pos. */
    boolean breakBlock(BlockPos pos) { return player.f_8941_.m_9280_(pos); }

    void tick(int ticks) {
        for (int i = 0; i < ticks; i++) server.tick();
    }
}
