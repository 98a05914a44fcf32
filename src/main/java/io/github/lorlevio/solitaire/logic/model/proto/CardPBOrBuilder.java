/*
 * Empty marker interface; adds nothing beyond the protobuf lite MessageLiteOrBuilder contract.
 */
package io.github.lorlevio.solitaire.logic.model.proto;

import com.google.protobuf.MessageLiteOrBuilder;

public interface CardPBOrBuilder extends MessageLiteOrBuilder {
}
