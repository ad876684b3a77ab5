/*
 * Builds one shared JPA factory for the "channels" unit when the object is first used. System
 * properties read at that moment override the unit's settings, and create() returns a new
 * EntityManager on each call.
 */
package talnevo.JPA.services

import javax.persistence.EntityManager
import javax.persistence.Persistence

object EntityManagerFactory {
    val factory = Persistence.createEntityManagerFactory("channels", System.getProperties())

    fun create(): EntityManager = factory.createEntityManager()
}
