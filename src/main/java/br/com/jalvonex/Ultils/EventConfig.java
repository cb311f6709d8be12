/*
 * Holds two fixed session group beans, one for plenaries and one for panels, built from constant
 * arguments that differ only in id (26 and 27) and title.
 */
package br.com.jalvonex.Ultils;

import br.com.jalvonex.Bean.EventSessionGroupBean;

/**
 * Configuração hard coded para os paineis e plenarias
 */
public class EventConfig {

    public static final EventSessionGroupBean PLENARIES_EVENT_SESSION_GROUP_BEAN = new EventSessionGroupBean(26L, 1, "universal", "Plenárias", null, null);

    public static final EventSessionGroupBean PANELS_EVENT_SESSION_GROUP_BEAN = new EventSessionGroupBean(27L, 1, "universal", "Painéis", null, null);

}
