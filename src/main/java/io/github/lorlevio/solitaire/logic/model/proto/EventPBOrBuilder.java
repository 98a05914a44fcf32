/*
 * Empty type shared by EventPB and its Builder; it declares no field accessors.
 */
package io.github.lorlevio.solitaire.logic.model.proto;

import com.google.protobuf.MessageLiteOrBuilder;

public interface EventPBOrBuilder extends MessageLiteOrBuilder {
}
