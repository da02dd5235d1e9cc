// Stand-in for the host framework (com.infodesire.v20): the appointments plugin for mails, registered with the ConsolidatePluginContainer.
package com.infodesire.v20.mail.consolidate;

public class MailPlugin {
}
