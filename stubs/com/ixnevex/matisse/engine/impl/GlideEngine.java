/* Stand-in for the Matisse fork's Glide image engine (see Matisse): the system picker shows the images. */
package com.ixnevex.matisse.engine.impl;

import com.ixnevex.matisse.engine.ImageEngine;

public class GlideEngine implements ImageEngine {
}
