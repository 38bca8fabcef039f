package app.voice;

public class MailSender {
    String username;
    String password;

    static String getUsername(MailSender sender) {
        return sender.username;
    }

    static String getPassword(MailSender sender) {
        return sender.password;
    }
}
