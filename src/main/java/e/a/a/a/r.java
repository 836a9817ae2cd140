package e.a.a.a;

public interface r extends q {
   f0 j();
}
