// Stand-in for Distant Horizons (com.seibel.distanthorizons.api.enums.rendering.EDhApiBlockMaterial): how DH shades a box.
package com.seibel.distanthorizons.api.enums.rendering;

public enum EDhApiBlockMaterial { UNKNOWN, METAL, ILLUMINATED }
