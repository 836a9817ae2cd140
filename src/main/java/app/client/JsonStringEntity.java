package app.client;

import d.c.c.n;

import java.io.UnsupportedEncodingException;

public class JsonStringEntity extends e.a.a.a.p0.g_2 {

    public JsonStringEntity(n content) throws UnsupportedEncodingException {
        this(content.toString());
    }

    public JsonStringEntity(String content) throws UnsupportedEncodingException {
        super(content, "UTF-8");
    }

    public e.a.a.a.e_2 j() {
        return new e.a.a.a.t0.b_2("Content-Type", "application/json");
    }
}
