/*
 * Runs block between begin and commit on this EntityManager. If block throws, the exception
 * propagates and commit is never reached.
 */
package talnevo.Utils

import javax.persistence.EntityManager

fun EntityManager.withTransaction(block: (EntityManager) -> Unit) {
    transaction.begin()
    block(this)
    transaction.commit()
}
