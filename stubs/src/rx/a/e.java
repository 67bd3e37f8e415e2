// Stand-in for rx's one-argument callback interface (what ArgCallback extends as rx.a.e).
package rx.a;

public interface e {
    void call(Object value);
}
