package http;

// Status code and body text of one HTTP answer
public class HttpResponse {
    public int code;
    public String body;
    public int attempts;

    public HttpResponse(int code, String body, int attempts) {
        this.code = code;
        this.body = body;
        this.attempts = attempts;
    }
}
