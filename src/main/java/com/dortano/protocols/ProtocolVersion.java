package com.dortano.protocols;

/**
 * The meter protocols that the back end tells apart.
 */
public enum ProtocolVersion {
    TRUE_METRIX_AIR
}
