// Stand-in for the M3G (JSR 184) IndexBuffer, which no served package implements.
package javax.microedition.m3g;

public abstract class IndexBuffer {
}
