/*
 * Stand-in for the GPUImage renderer, which no registry serves: the plain filter, which leaves
 * the picture as it is. The stand-in renders no filter.
 */
package jp.co.cyberagent.android.gpuimage;

public class GPUImageFilter {
}
