// Stand-in for Matisse (com.zhihu.matisse): picking pictures through the system's ACTION_GET_CONTENT.
package com.zhihu.matisse.filter;

/**
 * Base of the filters given to addFilter. The system picker applies none of them.
 */
public abstract class Filter {

    public static final int K = 1024;
}
