// Stand-in for Axiom (com.moulberry.axiom.clipboard.ClipboardObject): a copy, with its block entities by packed position.
package com.moulberry.axiom.clipboard;

import com.moulberry.axiom.world_modification.CompressedBlockEntity;

import it.unimi.dsi.fastutil.longs.Long2ObjectMap;

public record ClipboardObject(Long2ObjectMap<CompressedBlockEntity> blockEntities) {}
