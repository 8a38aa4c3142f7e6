// Stand-in for Matisse (com.zhihu.matisse): picking pictures through the system's ACTION_GET_CONTENT.
package com.zhihu.matisse.engine.impl;

/**
 * Given to imageEngine; the system picker draws its own thumbnails, so it does nothing.
 */
public class GlideEngine {
}
