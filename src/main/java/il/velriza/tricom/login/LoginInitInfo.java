/*
 * Holds two push-notification settings as strings, set together by the constructor and afterwards
 * read or replaced one at a time through the getters and setters.
 */
package il.velriza.tricom.login;

public class LoginInitInfo {

    String push_is_on;
    String push_sound;

    public LoginInitInfo(String push, String sound)
    {
        push_is_on = push;
        push_sound = sound;
    }

    public String getPush_is_on() {
        return push_is_on;
    }

    public void setPush_is_on(String push_is_on) {
        this.push_is_on = push_is_on;
    }

    public String getPush_sound() {
        return push_sound;
    }

    public void setPush_sound(String push_sound) {
        this.push_sound = push_sound;
    }
}
