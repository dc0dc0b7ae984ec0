/*
 * The protocol choices that AppConfig.protocolVersion can hold.
 */
package com.dortano.protocols;

public enum ProtocolVersion {
    TRUE_METRIX_AIR
}
