package IxriBex;

/**
 * A message that owns parts, such as the attachments it creates.
 */
interface MailMessage {
}
