// Stand-in for rx's callback marker interface (what ArgCallback extends as rx.a.a).
package rx.a;

public interface a {
}
