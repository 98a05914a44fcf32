/*
 * Empty type shared by GamePB and its Builder, and returned by GamesPB's getListOrBuilder methods.
 */
package io.github.lorlevio.solitaire.logic.model.proto;

import com.google.protobuf.MessageLiteOrBuilder;

public interface GamePBOrBuilder extends MessageLiteOrBuilder {
}
