// Stand-in for Minecraft 1.20.1 (net.minecraft.client.model.CatModel): the cat's model on the ocelot body.
package net.minecraft.client.model;

import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.world.entity.animal.Cat;

public class CatModel<T extends Cat> extends OcelotModel<T> {
    public CatModel(ModelPart root) { super(root); }
}
