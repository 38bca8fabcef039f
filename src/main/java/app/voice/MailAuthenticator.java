package app.voice;

import javax.mail.Authenticator;
import javax.mail.PasswordAuthentication;

class MailAuthenticator extends Authenticator {
    // The owner of the MailAuthenticator
    final MailSender owner;

    // Constructor for MailAuthenticator
    MailAuthenticator(MailSender owner) {
        this.owner = owner;
    }

    @Override
    // Supplies the owner's user name and password
    public PasswordAuthentication getPasswordAuthentication() {
        return new PasswordAuthentication(MailSender.getUsername(owner), MailSender.getPassword(owner));
    }
}
