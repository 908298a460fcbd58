package obnorix.Base;

import app.crypto.support.Copyable;

/**
 * Frame of a Rabbit routine's nested procedures; they share no locals.
 */
final class RabbitIVInitScope extends Copyable {
  public RabbitIVInitScope() {}
}
